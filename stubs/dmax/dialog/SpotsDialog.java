package dmax.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * Stand-in for the spots progress dialog library, which no registry here serves in a version
 * with its Builder: builds an AlertDialog that shows the message beside a progress spinner.
 */
public class SpotsDialog {
    private SpotsDialog() {
    }

    public static class Builder {
        private Context context;
        private int messageId;
        private boolean cancelable = true;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setMessage(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialog build() {
            return new AlertDialog.Builder(context)
                    .setMessage(messageId)
                    .setView(new ProgressBar(context))
                    .setCancelable(cancelable)
                    .create();
        }
    }
}
