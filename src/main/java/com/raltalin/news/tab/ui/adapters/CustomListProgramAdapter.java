/*
 * Array adapter that renders broadcast schedule rows, showing each program's name and start-time
 * text and highlighting a program that is airing now. getView inflates a new row for every
 * position and records a weak reference to it. recycle later passes those recorded rows to
 * MessagingUtils.releaseViewTree. Whether a row counts as on air depends on its broad_yn flag and
 * on checkTime. checkTime cuts the start and end stamps out of the program's time string at fixed
 * offsets and compares them with the current time.
 */
package com.raltalin.news.tab.ui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.DataType;
import app.crypto.MessagingUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

//프로그램 편성표용 어댑터

public class CustomListProgramAdapter extends ArrayAdapter<DataType.Program> {

    private ArrayList<DataType.Program> itemList;
    private LayoutInflater inflater;
    private Resources res;

    /**
     * Weak references let recycle reach every row built so far without keeping rows alive after
     * the list drops them.
     */
    private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();

    public CustomListProgramAdapter(Context context, int textViewResourceId, ArrayList<DataType.Program> objects) {
        super(context, textViewResourceId, objects);
        this.itemList = objects;
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        res = context.getResources();
    }

    /**
     * The passed-in view v is not reused; a fresh row is inflated on every call, which is why each
     * one is recorded below.
     */
    public View getView(int	position, View	v, ViewGroup	parent) {

        View view = inflater.inflate(R.layout.page_schedule_list_adapter, null);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.broadcastListMenu);
        RelativeLayout bgName = (RelativeLayout) view.findViewById(R.id.bg_name);
        TextView	tvName	=(TextView)view.findViewById(R.id.broadcastListContent); //편성표 프로그램명
        TextView	tvTime	=(TextView)view.findViewById(R.id.broadcastListTime); //편성표 방영시작시간
        ImageView iv = (ImageView) view.findViewById(R.id.iv_onair);


        DataType.Program subjectName = itemList.get(position);
        String time = subjectName.time;
        String name = subjectName.name.trim();
        // The five characters at offsets 22 to 26 of the time string are shown as the start time,
        // so the string must be at least 27 characters long.
        String t = time.substring(22, 27);

        //프로그램명과 방영시작시간 표시
        tvName.setText(name);
        tvTime.setText(t);
        ll.setBackgroundColor(Color.WHITE);



        //방송중 여부에 따른 표시
        if(subjectName.broad_yn !=null && subjectName.broad_yn.matches("Y") && checkTime(subjectName)){
            bgName.setBackgroundColor(Color.parseColor("#ffba00"));
            tvTime.setBackgroundColor(Color.parseColor("#ffa200"));

            if (checkTime(subjectName)){
                iv.setVisibility(View.VISIBLE);
                view.setTag("ONAIR");
            }
        }else{
            //짝수/홀수 행 배경색 구분
            if(position%2 ==0){
                tvTime.setBackgroundColor(Color.parseColor("#efefef"));
                bgName.setBackgroundColor(Color.parseColor("#ffffff"));
            }else{
                tvTime.setBackgroundColor(Color.parseColor("#dadada"));
                bgName.setBackgroundColor(Color.parseColor("#f3f3f3"));
            }
            iv.setVisibility(View.INVISIBLE);
            view.setTag("ONAIR");
        }

        mRecycleList.add(new WeakReference<View>(view));
        return view;
    }

    /**
     * The list is never cleared, so repeated calls revisit the same rows. Entries whose view was
     * already collected hand null to releaseViewTree.
     */
    public void recycle() {
        for (WeakReference<View> item : mRecycleList) {
            View view = item.get();
            MessagingUtils.releaseViewTree(view);
        }
    }

    //on air 판단 로직
    private boolean checkTime(DataType.Program p) {

        // The kk pattern reads hours 1 to 24, matching hour values of 24 in the schedule stamps.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        Date nDate = null; // 현재 날짜시간

        try {
            // Formatting and re-parsing now drops milliseconds, so the comparison below works at
            // whole-second precision.
            nDate = sdf.parse(sdf.format(new Date()));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // 시간이 24시 이상이거나 0~3시인 경우 1일을 더한다.

        String t = p.time.replaceAll("T"," ");
        // Once "T" is replaced by a space, characters 11 to 29 give the start stamp and 42 to 60
        // give the end stamp. The time string therefore needs at least 61 characters.
        String sTime =  t.substring(11, 30); // 시작시간
        String eTime =  t.substring(42, 61); // 끝시간

        Date sDate = null; // 시작 날짜시간
        Date eDate = null; // 끝 날짜시간

        try {

            sDate = sdf.parse(sTime);
            eDate = sdf.parse(eTime);
            int st = Integer.parseInt(sTime.substring(11, 13)); //시작시간의 시간

            // Start hours of 24 or 0 to 3 are moved one day later. For example, a stamp at hour 01
            // ends up on the following day, while hour 23 stays on its own day.
            if(st >= 24 || st == 0 ||st==1||st==2||st==3){
                Calendar cal = new GregorianCalendar();
                cal.setTime(sDate);
                cal.add(Calendar.DATE, 1);
                sDate = cal.getTime();

            }

            int se = Integer.parseInt(eTime.substring(11, 13)); // 끝 시간의 시간
            if(se >= 24 ||se ==0 ||se==1||se==2||se==3){
                Calendar cal = new GregorianCalendar();
                cal.setTime(eDate);
                cal.add(Calendar.DATE, 1);
                eDate = cal.getTime();

            }


        } catch (ParseException e) {
            e.printStackTrace();
        }

        long s = sDate.getTime();
        long e = eDate.getTime();


        // Both ends are inclusive, so a program counts as on air from its exact start second
        // through its exact end second.
        return (nDate.getTime()>=s &&nDate.getTime()<=e ) ?  true :  false;
    }


}
