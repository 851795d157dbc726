/*
 * Lets the user type a chat message with an emoji keyboard and send it over the shared XMPP
 * connection in MyService.connection. send checks the text and the recipient list jids, then calls
 * sendMessage once per recipient. sendMessage builds a Smack chat message, attaches a delay
 * element whose stamp comes from formateDateFromstring, asks for a delivery receipt and sends it.
 * The emoji fragments' click and backspace callbacks edit the same static msgText field that send
 * reads, so the view lookups in onCreate must happen before any of these run.
 */
package com.bravedex.birdsbeep.setting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.bravedex.birdsbeep.R;
import com.bravedex.birdsbeep.database.UserModel;
import com.bravedex.birdsbeep.util.MyService;
import com.bravedex.birdsbeep.util.ToastUtil;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

public class AlbumEmojiActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    /**
     * act, like msgText and strKey below, is static, so each onCreate overwrites whatever an
     * earlier instance of this screen left there.
     */
    static Activity act;
    Context mContext;
    /**
     * Replaced with a new empty map on every onCreate.
     */
    public static HashMap<String, Integer> emoj;
    public ViewPager stickerViewPager;
    private ArrayList<HashMap<String, String>> NAMESS = new ArrayList<HashMap<String, String>>();
    CheckBox check;
    LinearLayout statusBar, tabInfo;
    AQuery aq;
    TableLayout tl_smily;
    ImageButton ib_chatfile;
    Fragment emojiFragment;
    static EditText msgText;
    ToggleButton ib_hide;
    LinearLayout ll_indicatore;
    ArrayList<Boolean> statuss = new ArrayList<Boolean>();
    String chatfileName;
    boolean box_sticker_visible = false;
    boolean box_smileys_visible = false;
    List<UserModel> values = new ArrayList<UserModel>();
    /**
     * Recipient JIDs that send walks in list order; each entry is passed unchanged as the
     * message's to address.
     */
    ArrayList<String> jids = new ArrayList<String>();
    int n = 0;
    static String strKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;
        act = this;
        // requestWindowFeature has to run before setContentView below; Android rejects a feature
        // request once content has been added.
        act.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the screen opens, even though msgText can take
        // focus.
        act.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Color 0 is fully transparent, so the window itself paints no background.
        act.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.activity_album_emoji);
        // The emoji panel is declared in the layout, so it can only be found after setContentView;
        // send later hides its view.
        emojiFragment = (Fragment) getSupportFragmentManager().findFragmentById(R.id.emojicons);
        msgText = (EditText) findViewById(R.id.msgText);

        emoj = new HashMap<String, Integer>();

        statusBar = (LinearLayout) findViewById(R.id.statusBar);
        tabInfo = (LinearLayout) findViewById(R.id.tabInfo);
        aq = new AQuery(this);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.schedule_message, menu);
        return true;
    }

    /**
     * A blank or whitespace-only message, or one with no recipient in jids, shows a toast and
     * sends nothing. Otherwise the field is cleared and the keyboard and emoji panel are hidden
     * before the connection is checked, so text typed while offline is lost.
     */
    public void send(View v) {
        // The emptiness check uses the trimmed text, but the message that is sent keeps any
        // leading and trailing spaces.
        if (msgText.getText().toString().trim().equals("")) {
            ToastUtil.ToastCenter(mContext,getResources().getString(R.string.Please_provide_message));
        } else if (jids.isEmpty()) {
            ToastUtil.ToastCenter(mContext,getResources().getString(R.string.selectatleastone));
        } else {
            // Read before the field is cleared on the next line; in the other order an empty
            // string would be sent.
            String text = msgText.getText().toString();
            msgText.setText("");
            // Only hides the panel's view and keeps the fragment, so the same instance can be
            // shown again.
            emojiFragment.getView().setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            // MyService.connection is a shared static; when it is null or disconnected, none of
            // the recipients gets the message.
            if (MyService.connection != null && MyService.connection.isConnected()) {

                // Sends one separate message per recipient.
                for (int i = 0; i < jids.size(); i++) {
                    sendMessage("text",text,jids.get(i));
                }

            } else {
                ToastUtil.ToastCenter(mContext,getResources().getString(R.string.server_not_connected));
            }
        }
    }
    /**
     * Builds and sends one chat message to jid. A type of "sticker" puts the sticker name in a
     * Jive property with the fixed body "sticker"; any other type sends content as the body. It
     * uses MyService.connection without checking it, so callers must check the connection first,
     * as send does.
     */
    public void sendMessage(final String type,final String content,final String jid) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The delay stamp is the sending time; an empty stamp breaks the receiver's parser.
        final String sent = new SimpleDateFormat("dd-MM-yyyy hh:mm aa").format(c.getTime());

        HashMap<String, Object> ma = new HashMap<String, Object>();
        final org.jivesoftware.smack.packet.Message newMessage = new org.jivesoftware.smack.packet.Message(jid, org.jivesoftware.smack.packet.Message.Type.chat);
        if (type.equals("sticker")) {
            // A name such as smile.png is sent as smile, because everything from the last '.' on
            // is dropped; names without .png go unchanged.
            if (content.contains(".png")) {
                JivePropertiesManager.addProperty(newMessage, "sticker", content.substring(0, content.lastIndexOf(".")));
            } else {
                JivePropertiesManager.addProperty(newMessage, "sticker", content);
            }
            newMessage.setBody("sticker");
        } else {
            newMessage.setBody(content);
        }
        // Anonymous extension carrying a urn:xmpp:delay element; its three methods each return the
        // same full element string, built anew on every call.
        newMessage.addExtension(new PacketExtension() {
            @Override
            public String toXML() {
                // from is the connection's user cut at the first '/', which drops the resource.
                // The stamp reformats sent into UTC: 02:15 PM local at UTC+05:30 gives T08:45:00Z,
                // and the seconds are always 00 because sent has none.
                return "<delay xmlns='urn:xmpp:delay' from='"
                        + MyService.connection.getUser().split("/")[0]
                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa","yyyy-MM-dd'T'HH:mm:ss'Z'",sent) + "'></delay>";
            }

            @Override
            public String getNamespace() {

                return "<delay xmlns='urn:xmpp:delay' from='"
                        + MyService.connection.getUser().split("/")[0]
                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa","yyyy-MM-dd'T'HH:mm:ss'Z'",sent) + "'></delay>";

            }

            @Override
            public String getElementName() {
                return "<delay xmlns='urn:xmpp:delay' from='"
                        + MyService.connection.getUser().split("/")[0]
                        + "' stamp='" + formateDateFromstring("dd-MM-yyyy hh:mm aa","yyyy-MM-dd'T'HH:mm:ss'Z'",sent) + "'></delay>";

            }
        });
        // The receipt request is added before sendPacket so that it is part of the packet that
        // goes out.
        DeliveryReceiptManager.addDeliveryReceiptRequest(newMessage);
        try {
            MyService.connection.sendPacket(newMessage);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Parses inputDate with inputFormat in the device's default zone and locale, then formats it
     * with outputFormat in UTC. Both formatters are created per call and not shared between calls.
     */
    public static String formateDateFromstring(String inputFormat, String outputFormat, String inputDate) {

        Date parsed = null;
        String outputDate = "";

        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat,java.util.Locale.getDefault());
        // Only the output is moved to UTC; the input keeps the default zone, and that difference
        // is what converts local time to UTC.
        df_output.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            try {
                parsed = df_input.parse(inputDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // an unparsable input date leaves the output empty
            if (parsed != null) {
                outputDate = df_output.format(parsed);
            }
        } catch (android.net.ParseException e) {
        }
        return outputDate;
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Callback from the emoji keyboard's backspace key; the library helper deletes from
        // msgText.
        EmojiconsFragment.backspace(msgText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emo) {
        // Callback for a tap in the emoji grid; the library helper inserts the emoji into msgText.
        EmojiconsFragment.input(msgText, emo);
    }





}
