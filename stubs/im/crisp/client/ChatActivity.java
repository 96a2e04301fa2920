// Stand-in for the Crisp chat SDK's ChatActivity: the chat screen; Crisp's servers cannot be had, so it shows who is chatting and the session data.
package im.crisp.client;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(Crisp.nickname + " <" + Crisp.email + ">\n" + Crisp.session);
        setContentView(text);
    }
}
