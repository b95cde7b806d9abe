/*
 * Every instance carries the same message resource and asks to be shown. Only the code differs,
 * and it also appears in the exception's message text.
 */
package upload;

import com.raltalin.news.tab.R;

/**
 * A report upload that cannot go on. Code 0: an attached file is gone. Every code shows the
 * upload-failed message.
 */
public final class UploadException extends Exception {
    public final int code;
    public final int messageId;
    public final boolean showMessage;

    public UploadException(int code) {
        super("upload failed: " + code);
        this.code = code;
        this.messageId = R.string.upload_false_msg;
        this.showMessage = true;
    }
}
