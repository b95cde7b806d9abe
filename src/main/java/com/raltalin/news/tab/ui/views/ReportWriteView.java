/*
 * Implements a news-tip form with contact fields, a title and body, two consent toggles, and up to
 * three photo or video attachments kept in numbered slots with thumbnails. Taps go through
 * onClick. It either opens a capture or pick chooser, whose message codes come back to onMessage
 * to launch camera or gallery intents through the host callback, or it gathers the form with
 * getData, checks it with validateInput and stores it. Drafts live as one delimited string under
 * REPORT_MY_LIST; saveReport writes it and setData parses it back into savedReports. Submitting
 * also runs UploadTask in the background, which posts a multipart request and reports progress and
 * the outcome to UploadHandler on the UI thread.
 */
package com.raltalin.news.tab.ui.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.raltalin.news.tab.R;
import com.raltalin.news.tab.core.DataType;
import com.raltalin.news.tab.core.interfaces.IOnStartActivityCallback;

import app.selritra.BaseActivity;

import app.rating.AppSupport;

import listeners.CancelClickListener;
import listeners.RetryClickListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Pattern;

import logging.Logger;
import settings.AppSettings;
import permission.PermissionChecker;
import upload.UploadException;
import http.MultipartRequest;

public class ReportWriteView extends BaseLinearView implements View.OnClickListener,
                                 View.OnTouchListener {

    /**
     * Activity that owns this view, taken from the constructor context; onMessage uses it as the
     * target of the runtime permission request.
     */
    public BaseActivity host = null;
    /**
     * Timestamped file name of the last capture started in onMessage, ending in .jpg or .mp4.
     */
    public String captureFileName;
    /**
     * Path and URI of the file the camera was asked to write; the host reads them back through
     * getCameraImagePath and getCameraImageUri once the capture result arrives.
     */
    public String cameraImagePath;
    public Uri cameraImageUri;

    public TextView takePictureButton = null;
    public TextView loadPictureButton = null;
    public ImageView dataImage1 = null;
    public ImageView dataImage2 = null;
    public ImageView dataImage3 = null;
    public EditText nameEdit = null;
    public EditText phoneEdit = null;
    public EditText emailEdit = null;
    public EditText titleEdit = null;
    public EditText descriptionEdit = null;
    /**
     * Tappable views used as checkboxes: their selected state mirrors userAgreed and newsAgreed,
     * which onClick flips.
     */
    public View userClauseCheck = null;
    public View newsClauseCheck = null;
    public boolean userAgreed = false;
    public boolean newsAgreed = false;
    public LinearLayout saveContainer = null;
    public TextView commitButton = null;
    public TextView saveButton = null;

    /**
     * Three attachment slots, each holding a file path, a content URI and a type code. An empty
     * path marks a free slot, and addAttachment always fills the lowest-numbered free one.
     */
    public String data1RealPath = "";
    public Uri data1Uri = null;
    public String data1Type = "";
    public String data2RealPath = "";
    public Uri data2Uri = null;
    public String data2Type = "";
    public String data3RealPath = "";
    public Uri data3Uri = null;
    public String data3Type = "";
    /**
     * Form snapshot built by getData or handed in through setData; an empty reportId means it has
     * never been stored.
     */
    public DataType.ReportData reportData = null;
    /**
     * Every stored report keyed by reportId, rebuilt from settings on each setData call and
     * rewritten whole by saveReports.
     */
    public HashMap<String, DataType.ReportData> savedReports = null;
    /**
     * Paths of the attachments to send, collected on commit in slot order; UploadTask names their
     * parts file1, file2 and file3 in this order.
     */
    public ArrayList<String> attachedPaths = new ArrayList<String>();
    /**
     * Sum of the attachment sizes; together with uploadedBytes it gives the two terms
     * UploadHandler uses to compute upload progress.
     */
    public long totalAttachmentSize = 0;
    public long uploadedBytes = 0;
    public ProgressDialog progressDialog;
    /**
     * Created with the view, so the Handler binds to the constructing thread's looper. Messages
     * sent from UploadTask's background thread are therefore handled on the UI thread, where
     * dialogs can be touched.
     */
    public final UploadHandler uploadHandler = new UploadHandler();
    public IOnStartActivityCallback startActivityCallback = null;
    public Object retainedObject = null;

    /**
     * The context must be a BaseActivity or the cast throws ClassCastException. setLayout runs
     * first because setListeners attaches to the views it looks up.
     */
    public ReportWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        host = (BaseActivity) context;
        setLayout(context);
        setListeners();
    }

    public ReportWriteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        host = (BaseActivity) context;
        setLayout(context);
        setListeners();

    }

    /**
     * Inflates the form into this vertical layout and keeps references to its widgets. The caption
     * is recoloured only from its start up to the first '(', so the text from the parenthesis on
     * keeps its layout colour. The caption must contain '(', since an end index of -1 makes
     * setSpan throw.
     */
    private void setLayout(Context context) {
        float density = getResources().getDisplayMetrics().density;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layoutView = inflater.inflate(R.layout.tabscreen_report_new, this, true);
        takePictureButton = (TextView) findViewById(R.id.btn_report_take_picture);
        loadPictureButton = (TextView) findViewById(R.id.btn_report_load_picture);
        dataImage1 = (ImageView) findViewById(R.id.add_data1);
        dataImage2 = (ImageView) findViewById(R.id.add_data2);
        dataImage3 = (ImageView) findViewById(R.id.add_data3);
        nameEdit = (EditText) findViewById(R.id.edt_name);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        emailEdit = (EditText) findViewById(R.id.edt_email);
        titleEdit = (EditText) findViewById(R.id.edt_title);
        descriptionEdit = (EditText) findViewById(R.id.edt_description);
        userClauseCheck = (View) findViewById(R.id.ckb_user_clause);
        newsClauseCheck = (View) findViewById(R.id.ckb_news_clause);
        TextView captiontext = (TextView) findViewById(R.id.edittextstring);
        String content = captiontext.getText().toString();

        SpannableString text = new SpannableString(content);
        text.setSpan(new ForegroundColorSpan(Color.rgb(17, 17, 17)), 0, content.indexOf("("), 0);
        captiontext.setText(text);
        saveContainer = (LinearLayout) findViewById(R.id.btn_report_save_container);
        commitButton = (TextView) findViewById(R.id.btn_report_commit);
        saveButton = (TextView) findViewById(R.id.btn_report_save);
        LinearLayout ll = (LinearLayout) findViewById(R.id.LL_REPORT_WRITE_CONTENT_CONTAINER);
        ll.setBackgroundColor(Color.parseColor("#dddddd"));
    }

    /**
     * Single click dispatcher for every registered widget, keyed on view id. The attachment
     * buttons are refused once all three slots are full. Commit also requires both consents and
     * then uploads, while save only stores the draft locally.
     */
    @Override
    @SuppressLint("UnsupportedChromeOsCameraSystemFeature")
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.ckb_user_clause:
                // The assignment flips the flag and the if tests the new value, so the view's
                // selected state always ends equal to the flag.
                if (userAgreed = !userAgreed) {
                    userClauseCheck.setSelected(true);
                } else {
                    userClauseCheck.setSelected(false);
                }
                break;
            case R.id.ckb_news_clause:
                if (newsAgreed = !newsAgreed) {
                    newsClauseCheck.setSelected(true);
                } else {
                    newsClauseCheck.setSelected(false);
                }
                break;
            case R.id.btn_report_take_picture:
                // Proceeds when at least one slot is still free; with all three filled, the
                // add-limit notice is shown instead.
                if (((data1RealPath == "") || (data2RealPath == "") || (data3RealPath == ""))) {
                    PackageManager pm = null;
                    Context ctx = getContext();
                    if (ctx != null) {
                        pm = ctx.getPackageManager();
                    }

                    // Stays false when no context or package manager is available or the query
                    // throws, which leads to the no-camera notice.
                    boolean bHasSystemFeature = false;
                    if (pm != null) {
                        try {
                            bHasSystemFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }

                    if (bHasSystemFeature) {
                        hideKeyboard();
                        // The two codes are the ones onMessage handles for photo capture and video
                        // capture respectively.
                        showReportDialog(R.string.popup_message_which_camera_use, 4002, 4003);
                    } else {
                        Logger.warn("Has no camera system feature.");
                        showNoticeDialog(R.string.label_has_no_system_feature_camera, 0);
                    }
                } else {
                    showNoticeDialog(R.string.pop_msg_report_adddatamax, 0);
                }

                break;
            case R.id.btn_report_load_picture:
                if (((data1RealPath == "") || (data2RealPath == "") || (data3RealPath == ""))) {
                    hideKeyboard();
                    // These codes match onMessage's image-pick and video-pick cases.
                    showReportDialog(R.string.popup_message_which_file_regist, 4004, 4005);
                } else {
                    showNoticeDialog(R.string.pop_msg_report_adddatamax, 0);
                }

                break;
            case R.id.btn_report_commit:
                if (!userAgreed) {
                    showNoticeDialog(R.string.pop_msg_report_check_useragree, 0);
                } else if (!newsAgreed) {
                    showNoticeDialog(R.string.pop_msg_report_check_newsagree, 0);
                } else {
                    // getData must come first: validateInput and the storage below read
                    // reportData, which getData creates on first use and refreshes from the
                    // widgets.
                    getData();
                    if (validateInput()) {
                        saveUserInfo();
                        // The spinner is shown and dismissed within this same UI-thread call,
                        // because storing is synchronous here.
                        progressDialog = new ProgressDialog(getContext());
                        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        progressDialog.setMessage(
                                getContext().getResources().getString(R.string.popup_message_saving));
                        progressDialog.setCancelable(true);
                        progressDialog.show();
                        // A report without an id is appended as a new record. An existing one
                        // replaces its entry in savedReports and the whole list is rewritten, so
                        // the record is replaced instead of being appended a second time.
                        if (reportData.reportId.equals("")) {
                            saveReport(reportData);
                        } else {
                            if (savedReports.containsKey(reportData.reportId)) {
                                savedReports.remove(reportData.reportId);
                                savedReports.put(reportData.reportId, reportData);
                            }
                            saveReports(savedReports);
                        }
                        progressDialog.dismiss();
                        // Rebuilt on every commit from the three report slots, skipping empty
                        // paths; each added file's size feeds totalAttachmentSize for the progress
                        // ratio.
                        attachedPaths = new ArrayList<String>();
                        if (!reportData.data1RealPath.equals("")) {
                            attachedPaths.add(reportData.data1RealPath);
                            totalAttachmentSize += AppSupport.getFileSize(reportData.data1RealPath);
                        }
                        if (!reportData.data2RealPath.equals("")) {
                            attachedPaths.add(reportData.data2RealPath);
                            totalAttachmentSize += AppSupport.getFileSize(reportData.data2RealPath);
                        }
                        if (!reportData.data3RealPath.equals("")) {
                            attachedPaths.add(reportData.data3RealPath);
                            totalAttachmentSize += AppSupport.getFileSize(reportData.data3RealPath);
                        }
                        // Code 4006 is the onMessage case that opens the sending spinner and
                        // starts UploadTask.
                        sendMessageWhat(4006);
                    }
                }

                // Runs on every commit tap, whether or not the checks above passed.
                if (reportTracker != null) {
                    reportTracker
                            .logButtonClick("[A] 제보하기", "[A] 제보하기 버튼");
                }

                break;
            // Both ids share the save path. It stores the draft with the same steps as commit, but
            // skips the consent checks and the upload, and ends with a saved notice.
            case R.id.btn_report_save:
            case R.id.btn_report_save_container:
                getData();
                if (validateInput()) {
                    saveUserInfo();
                    progressDialog = new ProgressDialog(getContext());
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setMessage(
                            getContext().getResources().getString(R.string.popup_message_saving));
                    progressDialog.setCancelable(true);
                    progressDialog.show();
                    if (reportData.reportId.equals("")) {
                        saveReport(reportData);
                    } else {
                        if (savedReports.containsKey(reportData.reportId)) {
                            savedReports.remove(reportData.reportId);
                            savedReports.put(reportData.reportId, reportData);
                        }
                        saveReports(savedReports);
                    }
                    progressDialog.dismiss();
                    showNoticeDialog(R.string.pop_msg_report_mylistsaveok, 0);
                }
                break;
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure, showing a single notice. The order
     * is: script tag in the title; empty name, phone, title and content; then script tag in the
     * content. Email is never required. Values are the trimmed ones from getData, so input made
     * only of whitespace counts as empty.
     */
    public final boolean validateInput() {
        if (containsScriptTag(reportData.title, R.string.pop_msg_report_illegal_title)) {
            return false;
        }
        if (reportData.name.equals("")) {
            showNoticeDialog(R.string.pop_msg_report_check_name, 0);
            return false;
        }else if (reportData.phone.equals("")) {
            showNoticeDialog(R.string.pop_msg_report_check_phone, 0);
            return false;
        } else if (reportData.title.equals("")) {
            showNoticeDialog(R.string.pop_msg_report_check_title, 0);
            return false;
        } else if (reportData.content.equals("")) {
            showNoticeDialog(R.string.pop_msg_report_check_content, 0);
            return false;
        }

        if (containsScriptTag(reportData.content, R.string.pop_msg_report_illegal_content)) {
            return false;
        }

        return true;
    }

    // Shows the given message and returns true when the text contains a script tag.
    public final boolean containsScriptTag(String text, int messageId) {
        // Null or empty text cannot match and shows nothing.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Line breaks are removed first because '.' does not match them by default, so a tag split
        // across lines is still caught. For example, a<script src=x> followed by a newline and
        // </script> becomes one line and matches. A script tag without a src attribute does not
        // match.
        if (Pattern.matches(".*<script src=.+>.*</script>.*", text.replace("\n", ""))) {
            showNoticeDialog(messageId, 0);
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard using each text field's window token, so whichever field has focus
     * loses the keyboard before a chooser dialog appears.
     */
    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
        inputManager.hideSoftInputFromWindow(descriptionEdit.getWindowToken(), 0);
    }

    /**
     * saveReport reads the current list each time and appends one record, so after the clear the
     * loop leaves exactly one record per map entry. Each entry keeps its reportId and date, and
     * the order follows the map's iteration order.
     */
    public final void saveReports(HashMap<String,DataType.ReportData> map)
    {
        // The map holds every stored report, so the list is written anew from it.
        AppSettings.getInstance(getContext()).putString("REPORT_MY_LIST", "");
        ArrayList<DataType.ReportData> list = new ArrayList<DataType.ReportData>(map.values());
        for (DataType.ReportData data: list)
        {
            saveReport(data);
        }
    }

    /**
     * Persists the contact fields and both consent flags so setData can prefill the next form.
     * setData restores the user consent from here but always starts news consent unchecked.
     */
    public final void saveUserInfo() {
        AppSettings appSettings = AppSettings.getInstance(getContext());
        appSettings.putString("REPORT_USER_NAME", reportData.name);
        appSettings.putString("REPORT_USER_PHONE", reportData.phone);
        appSettings.putString("REPORT_USER_EMAIL", reportData.email);
        appSettings.putBoolean("REPORT_NEWS_AGREE", newsAgreed);
        appSettings.putBoolean("REPORT_USER_AGREE", userAgreed);
    }

    /**
     * Gives the save label a pressed look while a finger is on its container. It is selected on
     * ACTION_DOWN, cleared on ACTION_MOVE (action 2) once the container stops being pressed, and
     * cleared on any other action. Always returns false, so the click listener still receives the
     * tap.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (view.getId()) {
            case R.id.btn_report_save_container:
                if (MotionEvent.ACTION_DOWN == motionEvent.getAction()) {
                    saveButton.setSelected(true);
                } else if (2 == motionEvent.getAction()) {
                    if (!view.isPressed()) {
                        saveButton.setSelected(false);
                    }
                } else {
                    saveButton.setSelected(false);
                }
                break;
            default:
                return false;
        }
        return false;
    }

    /**
     * Accepts an attachment only when the URI, path and type are all non-empty. It builds a 122x70
     * thumbnail and stores the attachment in the first free slot; with all slots full the call
     * changes nothing. A failed thumbnail still takes the slot, with an empty image.
     */
    public final void addAttachment(Uri uri, String path, String type) {
        if ((uri != null) && (!uri.equals(null)) && (path != null) && (!path.equals("")) && (type != null)&& (!type.equals(""))) {
            Bitmap img = null;
            // Type "I" is treated as an image; any other type goes down the video branch.
            if (type.equals("I")) {
                Logger.debug("Image");
                try {
                    // Decodes the full image through the content resolver, turns it by the EXIF
                    // rotation read from the file path, then scales it. An exception at any step
                    // leaves img at its last assigned value, possibly null.
                    img = MediaStore.Images.Media
                            .getBitmap(getContext().getContentResolver(), uri);
                    img = rotateBitmap(img, getExifRotation(path));
                    img = Bitmap.createScaledBitmap(img, 122, 70, true);
                } catch (Exception e) {
                    Logger.debug("error = " + e.toString());
                }
            } else {
                Logger.debug("Video");

                // From Android 10 the micro thumbnail is fetched by the media row id queried from
                // the URI; below that it is built from the file path. Any failure here leaves img
                // null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                    Cursor cursor = null;
                    try {
                        ContentResolver cr = getContext().getContentResolver();

                        cursor = cr.query(uri, null, null, null, null);
                        cursor.moveToFirst();
                        String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

                        img = MediaStore.Video.Thumbnails.getThumbnail(cr, Long.parseLong(id), MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    } catch (Exception e) {
                        Logger.error(e);
                    }finally{
                        // The cursor is closed even when the lookup throws; a failure while
                        // closing is only logged.
                        if(cursor != null)
                            try{cursor.close();} catch(Exception e){Logger.error(e);}
                    }
                }else{
                    img = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND);
                }
                if (img != null) {
                    // Rotation and scaling run only when a thumbnail exists, so a missing video
                    // preview raises no error.
                    img = Bitmap.createScaledBitmap(rotateBitmap(img, getExifRotation(path)), 122, 70, true);
                }
            }
            if (img == null) {
                Logger.debug("thumbnail is null");
            }
            // Slots fill in the order 1, 2, 3. Restoring three saved attachments in sequence
            // therefore reproduces them, with empty ones skipped and later ones moved up.
            if (data1RealPath.equals("")) {
                data1RealPath = path;
                data1Uri = uri;
                data1Type = type;
                dataImage1.setImageBitmap(img);
            } else if (data2RealPath.equals("")) {
                data2RealPath = path;
                data2Uri = uri;
                data2Type = type;
                dataImage2.setImageBitmap(img);
            } else if (data3RealPath.equals("")) {
                data3RealPath = path;
                data3Uri = uri;
                data3Type = type;
                dataImage3.setImageBitmap(img);
            }
        }
    }

    /**
     * Returns src unchanged for degree 0 or a null bitmap. Otherwise it rotates about the centre,
     * so a 122x70 bitmap turned 90 degrees comes back 70x122. The source is recycled only when
     * createBitmap returned a new bitmap, and if memory runs out the unrotated source is returned.
     */
    public static Bitmap rotateBitmap(Bitmap src, int degree) {
        if (degree != 0 && src != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) src.getWidth() / 2f,
                        (float) src.getHeight() / 2f);

            try {
                Bitmap converted = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
                                                       src.getHeight(), m, true);
                if (src != converted) {
                    src.recycle();
                    src = converted;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return src;
    }

    /**
     * Maps the EXIF orientation tag to degrees: 90, 180 or 270 for the three rotate values.
     * Everything else returns 0, including normal and mirrored orientations, a missing tag and a
     * file that cannot be read.
     */
    public static int getExifRotation(String path) {
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            Logger.debug("cannot read exif");
            e.printStackTrace();
        }

        if (exif != null) {
            final int orientation = exif
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                }
            }
        }
        return 0;
    }

    /**
     * Handles the chooser and commit codes. On API 23 to 29 every code first requires
     * WRITE_EXTERNAL_STORAGE. Without it, the permission is requested with request code 1000 and
     * the message is dropped without reaching super.onMessage, so the user must repeat the action
     * after granting.
     */
    @Override
    public final void onMessage(Message msg) {
        boolean permissionsAllow = true;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
            String needPermission = null;
            Context ctx = getContext();
            if(ctx != null){
                if(PermissionChecker.checkPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    needPermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                }
            }

            if(needPermission != null){
                permissionsAllow = false;
            }
        }

        if (!permissionsAllow){
            ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
            return;
        }

        super.onMessage(msg);
        switch (msg.what) {
            case 4002: {
                // Photo capture: the file name is the current time with a .jpg suffix, placed
                // where AppSupport.getCapturePath puts captures.
                captureFileName = DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis())
                        .toString() + ".jpg";
                File path = new File(AppSupport.getCapturePath(getContext(), captureFileName));
                cameraImagePath = path.getAbsolutePath();

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From Lollipop the file is shared as a content URI under the app's FileProvider
                // authority, which must match the provider declared in the manifest. Earlier
                // versions pass a file URI after deleting any file with the same name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraImageUri = FileProvider.getUriForFile(getContext(),
                            "com.raltalin.news.tab.fileprovider", path);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                } else {
                    if (path.exists()) {
                        path.delete();
                    }
                    cameraImageUri = Uri.fromFile(path);
                    // On the two brands named here no output URI is passed, so the camera app
                    // chooses where to save; cameraImagePath still points to the planned file.
                    if (!(Build.BRAND.equals("samsung") || Build.BRAND.equals("lge"))) {
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    }
                }
                if (startActivityCallback != null) {
                    // Request code 2 identifies a photo result to the host; nothing starts when no
                    // callback has been set.
                    startActivityCallback.onStartActivityForResult(cameraIntent, 2);
                }
                break;
            }
            case 4004: {
                Intent loadPicIntent;
                // Uses ACTION_PICK from Lollipop and ACTION_GET_CONTENT before; the MIME filter
                // limits the chooser to images, and the host gets request code 3.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadPicIntent = new Intent(Intent.ACTION_PICK);
                } else {
                    loadPicIntent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                loadPicIntent.setType("image/*");
                loadPicIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (startActivityCallback != null) {
                    startActivityCallback.onStartActivityForResult(loadPicIntent, 3);
                }
                break;
            }
            case 4003:
                // Video capture uses the same naming with .mp4, and any old file is deleted on
                // every version before the URI is made.
                captureFileName = new String(
                        DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString()
                        + ".mp4");
                File path = new File(AppSupport.getCapturePath(getContext(), captureFileName));
                cameraImagePath = path.getAbsolutePath();
                if (path.exists()) {
                    path.delete();
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cameraImageUri = FileProvider.getUriForFile(getContext(),
                            "com.raltalin.news.tab.fileprovider", path);
                } else {
                    cameraImageUri = Uri.fromFile(path);
                }

                Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // Unlike photo capture, this brand check applies on every Android version.
                if (!(Build.BRAND.equals("samsung") || Build.BRAND.equals("lge"))) {
                    videoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                }
                // Quality 0 asks for low quality. The size limit is 29 MiB, that is 29 x 1024 x
                // 1024 = 30,408,704 bytes. The host gets request code 4.
                videoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                videoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 29 * 1024 * 1024);
                if (startActivityCallback != null) {
                    startActivityCallback.onStartActivityForResult(videoIntent, 4);
                }
                break;
            case 4005:
                Intent loadVideoIntent;
                // Same picker as for images but filtered to video, with request code 5.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loadVideoIntent = new Intent(Intent.ACTION_PICK);
                } else {
                    loadVideoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                }
                loadVideoIntent.setType("video/*");
                loadVideoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (startActivityCallback != null) {
                    startActivityCallback.onStartActivityForResult(loadVideoIntent, 5);
                }
                break;
            case 4006:
                // Replaces any earlier dialog with a sending spinner, which UploadHandler
                // dismisses when the final message arrives, then starts the upload off the UI
                // thread.
                progressDialog = null;
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(
                        getContext().getResources().getString(R.string.popup_message_sending));
                progressDialog.setCancelable(true);
                progressDialog.show();
                new UploadTask().execute();
                break;
        }
    }

    /**
     * Read by the host after a capture result to locate the file that was written.
     */
    public String getCameraImagePath() {
        return cameraImagePath;
    }

    public Uri getCameraImageUri() {
        return cameraImageUri;
    }

    /**
     * Background upload of reportData and attachedPaths. Only doInBackground does any work; the
     * outcome is delivered through uploadHandler instead of onPostExecute, so the method returns
     * null.
     */
    public final class UploadTask extends AsyncTask<Integer,Integer,Long> {
        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final void onPostExecute(Long result) {
            super.onPostExecute(result);
        }

        @Override
        public final void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        public final void onCancelled() {
            super.onCancelled();
        }

        @Override
        public final Long doInBackground(Integer... params) {
            Logger.info(">> doInBackground Start");
            // One message carries the outcome: each branch below fills its bundle, and the finally
            // block sends it whatever happened.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.setData(bundle);

            try {
                // Builds a multipart POST to a fixed endpoint: the report text and contact fields
                // plus constant form values, then one file part per attachment.
                MultipartRequest httpUpload = new MultipartRequest(
                        new URL("http://203.0.113.10/file_upload.php"));
                httpUpload.addFormField("id", "");
                httpUpload.addFormField("title", reportData.title);
                httpUpload.addFormField("content", reportData.content);
                httpUpload.addFormField("name", reportData.name);
                httpUpload.addFormField("email", reportData.email);
                httpUpload.addFormField("phone", reportData.phone);
                httpUpload.addFormField("addr", "");
                httpUpload.addFormField("liveshot_yn", "N");
                httpUpload.addFormField("pri_use_yn", "Y");
                httpUpload.addFormField("type", "03");
                httpUpload.addFormField("cont_div", "T");

                // Parts are numbered from 1 in attachedPaths order. A path whose file no longer
                // exists aborts the whole upload with UploadException before anything is sent.
                int count = 1;
                Iterator<String> it = attachedPaths.iterator();
                while (it.hasNext()) {
                    String path = (String) it.next();
                    File file = new File(path);
                    if (file.exists()) {
                        httpUpload.addFilePart(file, "file" + count++);
                    } else {
                        throw new UploadException(0);
                    }
                }

                // uploadHandler is handed to the request, and UploadHandler treats any message
                // without a "message" key as progress. A null stream is reported as the
                // out-of-memory failure. Otherwise the response is read to the end and printed,
                // and the upload counts as a success.
                InputStream res = httpUpload.upload(uploadHandler);
                if (res == null) {
                    bundle.putBoolean("isShowMessage", true);
                    bundle.putInt("message", R.string.upload_false_outofmemory);
                } else {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(res, "utf-8"));
                    String string;
                    while ((string = reader.readLine()) != null) {
                        System.out.println(string);
                    }
                    reader.close();
                    bundle.putBoolean("isSuccess", true);
                    bundle.putInt("message", R.string.upload_success_msg);
                }
            } catch (UploadException ex) {
                // The exception's own fields decide whether a notice is shown and which one; any
                // other failure reports the generic upload failure.
                ex.printStackTrace();
                bundle.putBoolean("isShowMessage", ex.showMessage);
                bundle.putInt("message", ex.messageId);
            } catch (Exception e) {
                e.printStackTrace();
                bundle.putInt("message", R.string.upload_false_msg);
            } finally {
                uploadHandler.sendMessage(msg);
            }

            return null;
        }
    }

    // ----------------------------------------------------------------------
    // INNER CLASS - UploadHandler
    // ----------------------------------------------------------------------
    private final class UploadHandler extends Handler {

        /**
         * Tells progress from the final result by the bundle. No "message" key, with
         * "isShowMessage" not set to false, means progress, and its "upload" byte count is added
         * to uploadedBytes. Every bundle from doInBackground sets "message", so the final one
         * always takes the second branch.
         */
        @Override
        public final void handleMessage(final Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            if (data.getInt("message", -1) == -1
                && data.getBoolean("isShowMessage", true)) {
                if (totalAttachmentSize != 0) {
                    int changedBytes = new Long(msg.getData().getLong("upload")).intValue();
                    if (changedBytes > 0) {
                        uploadedBytes += changedBytes;
                        // Progress is scaled to 0 to 80 of the total size; for example, 5,000 of
                        // 10,000 bytes gives 5,000 * 80 / 10,000 = 40. Multiplying before dividing
                        // keeps the integer result from collapsing to 0.
                        int progress = new Long(
                                uploadedBytes * 80 / totalAttachmentSize)
                                .intValue();
                    }
                }
            } else {
                // Final result: the sending spinner closes first. A success shows the upload
                // notice, and any other shown result offers retry or cancel through listeners
                // bound to this view. With "isShowMessage" false, the dialog simply closes.
                progressDialog.dismiss();

                if (data.getBoolean("isShowMessage", true)) {
                    if (data.getBoolean("isSuccess", false)) {
                        showNoticeDialog(R.string.pop_msg_report_reportuploadok, 0);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle(R.string.pop_title_notice);
                        builder.setIcon(R.drawable.icon_alert);
                        builder.setMessage(R.string.pop_msg_report_reportuploadfail);
                        builder.setPositiveButton(R.string.popup_btn_retry,
                                                  new RetryClickListener(ReportWriteView.this));
                        builder.setNegativeButton(R.string.str_cancel,
                                                  new CancelClickListener(ReportWriteView.this));
                        builder.setCancelable(true);
                        builder.show();
                    }
                }
            }
        }
    }

    /**
     * Appends one record to the stored list and returns the id made for a new report, or an empty
     * string when writing fails. A record is "start", then the escaped name, phone, email, title
     * and content, the three paths, date, id, three URIs and three types, each followed by '^',
     * and it closes with "end|". setData reads fields 1 to 16 by position, so the order here and
     * there must stay in step.
     */
    public final String saveReport(DataType.ReportData sdata) {
        // A fresh id is the current time in milliseconds as a decimal string; it is used only when
        // the report has none.
        String result = Long.valueOf(System.currentTimeMillis()).toString();
        String report = getReports();
        StringBuilder sb = new StringBuilder();
        sb.append(report).append("start^").append(DataType.ReportData.escape(sdata.name) + "^").append(DataType.ReportData.escape(sdata.phone) + "^")
                .append(DataType.ReportData.escape(sdata.email) + "^").append(DataType.ReportData.escape(sdata.title) + "^").append(DataType.ReportData.escape(sdata.content) + "^")
                .append(sdata.data1RealPath + "^").append(sdata.data2RealPath + "^").append(sdata.data3RealPath + "^");

        // Only an empty date is stamped with the current time, so an edited report keeps its first
        // save date.
        if (sdata.date.equals("")) {
            String date = DateFormat.format("yyyy-MM-dd kk:mm", System.currentTimeMillis()).toString() + "^";
            sb.append(date);
        } else {
            sb.append(sdata.date + "^");
        }
        if (sdata.reportId.equals("")) {
            sb.append(result + "^");
        } else {
            sb.append(sdata.reportId + "^");
        }
        // A missing URI leaves an empty field, so later positions do not shift.
        if (sdata.data1Uri != null) {
            sb.append(sdata.data1Uri.toString() + "^");
        } else
        {
            sb.append("^");
        }
        if (sdata.data2Uri != null) {
            sb.append(sdata.data2Uri.toString() + "^");
        } else
        {
            sb.append("^");
        }
        if (sdata.data3Uri != null) {
            sb.append(sdata.data3Uri.toString() + "^");
        } else
        {
            sb.append("^");
        }

        sb.append(sdata.data1Type + "^")
                .append(sdata.data2Type + "^")
                .append(sdata.data3Type + "^")
                .append("end|");
        try {
            AppSettings.getInstance(getContext()).putString("REPORT_MY_LIST", sb.toString());
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    /**
     * Routes taps to onClick, and the save container also to onTouch for its pressed look; the
     * save label itself gets no listener, and its container handles the tap.
     */
    public final void setListeners() {
        userClauseCheck.setOnClickListener(this);
        newsClauseCheck.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        loadPictureButton.setOnClickListener(this);
        dataImage1.setOnClickListener(this);
        dataImage2.setOnClickListener(this);
        dataImage3.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        saveContainer.setOnTouchListener(this);
        saveContainer.setOnClickListener(this);
        nameEdit.setNextFocusDownId(R.id.edt_phone);
    }

    /**
     * Copies the trimmed text fields and the three slots into reportData, creating it when absent.
     * An existing reportData keeps its reportId and date, which is how an opened draft is saved
     * back over itself.
     */
    public void getData() {
        if (reportData == null) {
            reportData = new DataType.ReportData();
        }

        reportData.name = nameEdit.getText().toString().trim();
        reportData.phone = phoneEdit.getText().toString().trim();
        reportData.email = emailEdit.getText().toString().trim();
        reportData.title = titleEdit.getText().toString().trim();
        reportData.content = descriptionEdit.getText().toString().trim();
        reportData.data1RealPath = data1RealPath;
        reportData.data1Uri = data1Uri;
        reportData.data1Type = data1Type;
        reportData.data2RealPath = data2RealPath;
        reportData.data2Uri = data2Uri;
        reportData.data2Type = data2Type;
        reportData.data3RealPath = data3RealPath;
        reportData.data3Uri = data3Uri;
        reportData.data3Type = data3Type;
    }

    /**
     * Exports the slots as strings for setHashData to restore later; a missing URI becomes an
     * empty string.
     */
    public HashMap<String, String> getHashData() {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put("Data1RealPath", data1RealPath);
        map.put("Data1Uri", (data1Uri != null) ? data1Uri.toString() : "");
        map.put("Data1Type", data1Type);
        map.put("Data2RealPath", data2RealPath);
        map.put("Data2Uri", (data2Uri != null) ? data2Uri.toString() : "");
        map.put("Data2Type", data2Type);
        map.put("Data3RealPath", data3RealPath);
        map.put("Data3Uri", (data3Uri != null) ? data3Uri.toString() : "");
        map.put("Data3Type", data3Type);
        return map;
    }

    /**
     * Resets the form for a new or opened report, then reloads savedReports. The contact fields
     * come from the saved user info and the user consent is restored. News consent always starts
     * cleared, and the title and description start blank. A given report then fills the slots in
     * order and overwrites every text field.
     */
    public void setData(DataType.ReportData data) {
        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        sv.scrollTo(0, 0);
        reportData = null;
        data1RealPath = "";
        data1Uri = null;
        data1Type = "";
        data2RealPath = "";
        data2Uri = null;
        data2Type = "";
        data3RealPath = "";
        data3Uri = null;
        data3Type = "";

        dataImage1.setImageBitmap(null);
        dataImage2.setImageBitmap(null);
        dataImage3.setImageBitmap(null);
        AppSettings appSettings = AppSettings.getInstance(getContext());
        nameEdit.setText(appSettings.getString("REPORT_USER_NAME"));
        phoneEdit.setText(appSettings.getString("REPORT_USER_PHONE"));
        emailEdit.setText(appSettings.getString("REPORT_USER_EMAIL"));

        userAgreed = appSettings.getBoolean("REPORT_USER_AGREE", false);
        newsAgreed = false;
        newsClauseCheck.setSelected(false);
        userClauseCheck.setSelected(userAgreed);

        titleEdit.setText("");
        descriptionEdit.setText("");

        if (data != null) {
            reportData = data;
            addAttachment(reportData.data1Uri, reportData.data1RealPath, reportData.data1Type);
            addAttachment(reportData.data2Uri, reportData.data2RealPath, reportData.data2Type);
            addAttachment(reportData.data3Uri, reportData.data3RealPath, reportData.data3Type);
            nameEdit.setText(reportData.name.toString());
            phoneEdit.setText(reportData.phone.toString());
            emailEdit.setText(reportData.email.toString());
            titleEdit.setText(reportData.title.toString());
            descriptionEdit.setText(reportData.content.toString());
        }

        // Parses the stored list, splitting records on '|' and fields on '^'. Field 0 is "start",
        // 1 to 5 are unescaped text, 6 to 8 paths, 9 the date, 10 the id, 11 to 13 URIs and 14 to
        // 16 types. A record with fewer fields throws, and records sharing an id collapse to the
        // last one.
        String msg = getReports();
        HashMap<String, DataType.ReportData> reportList = new HashMap<String, DataType.ReportData>();
        if (msg != null && msg != "" && !msg.equals("")) {
            String line[] = msg.split("\\|");
            for (Integer i = 0; i < line.length; ++i) {
                String field[] = line[i].split("\\^");
                DataType.ReportData rdata = new DataType.ReportData();
                rdata.name = DataType.ReportData.unescape(field[1]);
                rdata.phone = DataType.ReportData.unescape(field[2]);
                rdata.email = DataType.ReportData.unescape(field[3]);
                rdata.title = DataType.ReportData.unescape(field[4]);
                rdata.content = DataType.ReportData.unescape(field[5]);
                rdata.data1RealPath = field[6];
                rdata.data2RealPath = field[7];
                rdata.data3RealPath = field[8];
                rdata.date = field[9];
                rdata.reportId = field[10];
                // An empty URI field parses to an empty Uri, not null, so only the path and type
                // checks in addAttachment decide whether a slot is restored.
                rdata.data1Uri = Uri.parse(field[11]);
                rdata.data2Uri = Uri.parse(field[12]);
                rdata.data3Uri = Uri.parse(field[13]);
                rdata.data1Type = field[14];
                rdata.data2Type = field[15];
                rdata.data3Type = field[16];
                reportList.put(rdata.reportId, rdata);
            }
        }
        savedReports = reportList;
    }

    /**
     * Restores only the attachment slots from a getHashData map, leaving the text fields and
     * consents untouched. An empty or missing URI string becomes null, which makes addAttachment
     * skip that slot.
     */
    public void setHashData(HashMap<String, Object> map) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scrollview);
        scrollView.scrollTo(0, 0);
        data1RealPath = "";
        data1Uri = null;
        data1Type = "";
        data2RealPath = "";
        data2Uri = null;
        data2Type = "";
        data3RealPath = "";
        data3Uri = null;
        data3Type = "";
        dataImage1.setImageBitmap(null);
        dataImage2.setImageBitmap(null);
        dataImage3.setImageBitmap(null);
        for (int i = 1; i <= 3; i++) {
            String uri = (String) map.get("Data" + i + "Uri");
            addAttachment(TextUtils.isEmpty(uri) ? null : Uri.parse(uri), (String) map.get("Data" + i + "RealPath"),
                    (String) map.get("Data" + i + "Type"));
        }
    }

    /**
     * Returns the raw stored list, or null when the settings read throws; saveReport appends to
     * this value.
     */
    public String getReports() {
        String reports = null;
        try {
            reports = AppSettings.getInstance(getContext()).getString("REPORT_MY_LIST");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reports;
    }

    /**
     * The host's launcher for the capture and picker intents; until it is set, onMessage builds
     * the intents but starts nothing.
     */
    public void setOnStartActivityCallback(final IOnStartActivityCallback callback) {
        this.startActivityCallback = callback;
    }
}
