/*
 * Drives ReportPage, opened through MainPage's native_report link. fill types every field and
 * ticks both agreements. The tests then send a report to LocalServer with or without a photo, and
 * check the validation dialogs. They also store drafts in config under REPORT_MY_LIST, list,
 * reopen and delete them, and keep an attachment across recreation. stored reads the raw draft
 * string, whose records each end in "end|".
 */
package com.raltalin.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltalin.news.tab.ui.pages.ReportPage;

import java.io.File;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends Host {
    private ReportPage page() {
        return (ReportPage) top();
    }

    private void fill() throws Exception {
        steps("start MainPage", "link http://native_report/", "type edt_name Hong", "type edt_phone 010-1234-5678",
                "type edt_title Flooded underpass", "type edt_description Water on 5th street.",
                "click ckb_user_clause", "click ckb_news_clause");
    }

    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).getString("REPORT_MY_LIST", "");
    }

    @Test
    public void aReportWithAPhotoReachesTheServer() throws Exception {
        fill();
        // The photo is picked from a file and handed back as the picker's result.
        steps("server examples/data", "click btn_report_load_picture", "click positive", "result examples/media/photo.png",
                "click btn_report_commit", "wait 1500");
        assertTrue(dialogText(), dialogText().contains("제보를 보냈습니다."));
        String upload = LocalServer.requests.get(LocalServer.requests.size() - 1);
        // The upload lists its form fields and the attached file's size, which is 816 bytes for
        // photo.png.
        assertTrue(upload, upload.contains("title=Flooded underpass") && upload.contains("name=Hong") && upload.contains("(816 bytes)"));
        assertTrue(new File("target/uploads").list().length > 0);
    }

    @Test
    public void aFailedUploadOffersRetry() throws Exception {
        fill();
        // No server is set up yet, so the first send fails and the retry dialog appears. Starting
        // the server before confirming lets the retry succeed.
        steps("click btn_report_commit", "wait 1500");
        assertTrue(dialogText(), dialogText().contains("다시 시도"));
        steps("server examples/data", "click positive", "wait 1500");
        assertTrue(dialogText(), dialogText().contains("제보를 보냈습니다."));
    }

    @Test
    public void validationRefusesMissingFieldsScriptsAndMissingAgreement() throws Exception {
        fill();
        // A blank phone counts as missing.
        steps("type edt_phone  ", "click btn_report_commit");
        assertTrue(dialogText(), dialogText().contains("연락처를 입력해 주세요."));
        steps("click positive", "type edt_phone 010", "type edt_title <script src=a.js></script>", "click btn_report_commit");
        assertTrue(dialogText(), dialogText().contains("제목에 쓸 수 없는"));
        steps("click positive", "type edt_title ok", "click ckb_news_clause", "click btn_report_commit");
        assertTrue(dialogText(), dialogText().contains("제보 약관에 동의해 주세요."));
        // No refused send stores a draft.
        assertEquals("", stored());
    }

    @Test
    public void draftsAreStoredListedViewedAndDeleted() throws Exception {
        fill();
        steps("click btn_report_save_container", "click positive");
        String record = stored();
        // One record holds start, then the fields in order separated by ^ with empty slots for
        // absent ones, a yyyy-MM-dd HH:mm time and a number, then end|.
        assertTrue(record, record.matches("start\\^Hong\\^010-1234-5678\\^\\^Flooded underpass\\^Water on 5th street\\.\\^\\^\\^\\^"
                + "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d\\^\\d+\\^\\^\\^\\^\\^\\^\\^end\\|"));
        // the record's own delimiters typed in the title
        steps("type edt_title Second ^_^|", "click btn_report_save_container", "click positive", "click report_tap_menu2");
        // Even with ^ and | in its title, the second draft stays one record, so the list holds
        // two.
        assertEquals(2, page().myListView.reportList.size());
        step("click TV_REPORT_MYLIST_VIEW");
        assertEquals(android.view.View.VISIBLE, page().writeView.getVisibility());
        String title = page().writeView.titleEdit.getText().toString();
        // Either draft may be the one opened, so both titles are accepted.
        assertTrue(title, title.equals("Second ^_^|") || title.equals("Flooded underpass"));
        // saving a draft opened from the list keeps one record each
        steps("click btn_report_save_container", "click positive");
        assertEquals(2, stored().split("\\|").length);
        steps("click report_tap_menu2", "click TV_REPORT_MYLIST_DELETE");
        // TV_REPORT_MYLIST_DELETE removes one record. Then the edit mode's checkbox and delete
        // remove the last one.
        assertEquals(1, stored().split("\\|").length);
        steps("click s11_delcheck", "click listedit", "click positive");
        assertEquals("", stored());
    }

    @Test
    public void anAttachmentSurvivesRecreation() throws Exception {
        fill();
        steps("click btn_report_take_picture", "click negative");
        // the camera app gets a content URI to write the video to
        assertEquals("content", ((android.net.Uri) external.get(0).getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        steps("click btn_report_load_picture", "click positive", "result examples/media/photo.png", "recreate");
        // After recreation, the picked photo's path and its preview are still set.
        assertTrue(page().writeView.data1RealPath.endsWith(".png"));
        assertTrue(page().writeView.dataImage1.getDrawable() != null);
    }
}
