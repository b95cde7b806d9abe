package com.raltalin.news.tab.core.util;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity를 갖고 있는 Stack
 * Activity를 className을 Key로 하는 Map에 저장하여 관리하는 Class
 */
public class ActivityStack {

    /**
     * Singleton 인스턴스
     */
    private static ActivityStack sInstance;

    /**
     * Activity의 참조를 담고 있는 Map
     * className을 Key로 이용
     */
    private Map<String, Activity> mActivities;

    /**
     * HashMap is not thread-safe, so every method below locks on this map before touching it.
     */
    private ActivityStack() {
        mActivities = new HashMap<String, Activity>();
    }

    /**
     * 객체 가져오기
     *
     * @return ActivityStack 인스턴스
     */
    public static synchronized ActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStack();
        }

        return sInstance;
    }

    /**
     * Push an Activity to stack
     *
     * @param act Activity
     * @return push된 경우는 true, act가 null인 경우 false
     */
    public boolean push(Activity act) {
        if (act == null) return false;

        // The key is the fully qualified class name, so pushing a second instance of the same
        // Activity class replaces the first. There is at most one entry per class.
        synchronized (mActivities) {
            String clzName = act.getClass().getName();
            if (!TextUtils.isEmpty(clzName)) {
                mActivities.put(clzName, act);
            }
            // True is returned for every non-null act.
            return true;
        }
    }

    /**
     * Stack에서 해당 className의 Activity를 빼고 해당 객체의 참조를 반환
     *
     * @param clzName Class name
     * @return Activity 객체
     */
    public Activity pop(String clzName) {
        if (TextUtils.isEmpty(clzName)) return null;

        synchronized (mActivities) {
            Activity act = mActivities.get(clzName);
            // After pop, a later get or pop with the same name returns null until that class is
            // pushed again.
            if (act != null) mActivities.remove(clzName);

            return act;
        }
    }

    /**
     * 스택에서 Activity를 get
     *
     * @param clzName Class name
     * @return Activity 객체
     */
    public Activity get(String clzName) {
        if (TextUtils.isEmpty(clzName)) return null;

        synchronized (mActivities) {
            return mActivities.get(clzName);
        }
    }

    /**
     * Stack에서 쌓여 있는 Activity의 개수를 가져온다.
     *
     * @return Activity의 개수
     */
    public int size() {
        synchronized (mActivities) {
            return mActivities.size();
        }
    }

    /**
     * Finishes every Activity on the stack and empties it.
     */
    public void finishAll() {
        synchronized (mActivities) {
            for (Activity act : mActivities.values()) {
                act.finish();
            }
            mActivities.clear();
        }
    }

    /**
     * 스택의 메모리 해제
     */
    synchronized public void release() {
        // This only empties the map. The Activity objects themselves are not finished or otherwise
        // touched.
        synchronized (mActivities) {
            mActivities.clear();
        }
    }

}
