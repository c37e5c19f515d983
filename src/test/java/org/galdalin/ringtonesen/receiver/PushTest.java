/*
 * Checks that the app registers for push at start and that push messages and smart links open the
 * right screens. The first test reads the registration id from the push broadcast sent at start
 * and waits for the register request that carries it. It then broadcasts notified messages and
 * finds the activities they start through nextStarted. The second test calls
 * SmartLinkForwardCenter directly and checks each started intent and the pages left in
 * RingtonesBoxApplication.runtimeStorage. Both tests read requests from the shared server and take
 * started activities from the application shadow's queue, so each check consumes what it reads.
 */
package org.galdalin.ringtonesen.receiver;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.galdalin.ringtonesen.AppTestBase;
import org.galdalin.ringtonesen.R;
import org.galdalin.ringtonesen.RingtonesBoxApplication;
import org.galdalin.ringtonesen.activity.ForwardPagesActivity;
import org.galdalin.ringtonesen.activity.RingtonesBoxMainActivity;
import org.galdalin.ringtonesen.activity.WebViewActivity;
import org.galdalin.ringtonesen.data.entity.Page;
import org.galdalin.ringtonesen.manager.SmartLinkForwardCenter;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: registration at the app's start, a clicked notification forwarding its smart link. */
public class PushTest extends AppTestBase {

    /** Waits until the activity is started, keeping the others started meanwhile in started. */
    private static Intent nextStarted(Application app, Class<?> type, List<String> started) throws Exception {
        // A one-element array lets the lambda hand back the intent, since a local captured by a
        // lambda must be effectively final.
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains queued starts only until the wanted type turns up, so any later starts stay
            // queued for the next call. Each drained class name goes into started, which lets a
            // caller see what else opened in between.
            for (Intent i; found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(i.getComponent().getClassName());
                if (type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            // The wait ends once an intent of the wanted class has been seen.
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void registersAtStartAndClickedNotificationOpensItsTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String regId = null;
        // Every push-receive broadcast sent so far is scanned and the last one wins. If none was
        // sent, regId stays null and the expected line reads "regid=null&".
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_RECEIVE_MESSAGE.equals(i.getAction())) {
                // The registration id is the first command argument of the command message.
                regId = ((MiPushCommandMessage) i.getSerializableExtra(PushMessageReceiver.EXTRA_MESSAGE)).getCommandArguments().get(0);
            }
        }
        // The trailing "&" makes the id match the whole regid value, not just a prefix of a longer
        // id.
        final String registered = "GET picspush.example/apiv2/register?regid=" + regId + "&";
        idleUntil(() -> server.received().stream().anyMatch(l -> l.startsWith(registered)));

        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"3\":\"701\"}");
        // The message is marked as notified; the test expects it to open its topic once it is
        // broadcast.
        message.setNotified(true);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));

        // Collects the class names of every activity drained by nextStarted, across both messages.
        List<String> started = new ArrayList<String>();
        // The activity is built from the intent that was actually started, so its extras drive the
        // setup that yields the "Rainy day" title.
        ForwardPagesActivity topic = Robolectric.buildActivity(ForwardPagesActivity.class,
                nextStarted(app, ForwardPagesActivity.class, started)).setup().get();
        assertEquals("Rainy day", ((TextView) topic.findViewById(R.id.nav_title)).getText().toString());
        // The feedback and monitor requests both carry the message's id 701.
        idleUntil(() -> server.received().stream().anyMatch(l -> l.startsWith("GET bj1.linkserver.example/feedback?id=701&")));
        // In the monitor line, "&id=701&" makes 701 a whole parameter rather than part of a longer
        // value.
        idleUntil(() -> server.received().stream().anyMatch(l -> l.startsWith("GET bj1.linkserver.example/monitor?") && l.contains("&id=701&")));

        // a message whose link has no id still opens its page
        message.setContent("{\"3\":\"704\"}");
        // The same message object is sent again with new content, still marked notified.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        assertEquals("http://web.ringtones.example/list/editors",
                nextStarted(app, WebViewActivity.class, started).getStringExtra("WebViewUrl"));
        idleFor(1000);
    }

    /**
     * Builds the url/name JSON object that forwardBySmartLinkUrl takes.
     */
    private static JsonObject link(String url, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        o.addProperty("name", name);
        return o;
    }

    /**
     * Suppresses the warnings from the unchecked casts of the pages read out of runtimeStorage.
     */
    @SuppressWarnings("unchecked")
    @Test
    public void smartLinksForwardByTypeInDocumentedAndBareForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SmartLinkForwardCenter center = SmartLinkForwardCenter.getSmartLinkForwardCenter();

        center.forwardBySmartLinkUrl(link("app://?forwardtypeinapp=category&name=piano&title=Piano&sort=2", "x"), app);
        Intent category = shadowOf(app).getNextStartedActivity();
        assertEquals(ForwardPagesActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Piano", category.getStringExtra("ActivityTitle"));
        // The pages travel in runtimeStorage rather than in the intent. They are read right after
        // each forward, because the next forward replaces them.
        List<Page> pages = (ArrayList<Page>) RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");
        assertEquals(3, pages.size());
        assertEquals("random", pages.get(0).getSuperPageItems().get(0).getCategory().getSort());

        // This is the bare form, with no "?". With no sort given, the topic's first item is
        // expected to sort by "hot".
        center.forwardBySmartLinkUrl(link("app://forwardtypeinapp=topic&name=topic_party&title=Party", "x"), app);
        assertEquals("Party", shadowOf(app).getNextStartedActivity().getStringExtra("ActivityTitle"));
        pages = (ArrayList<Page>) RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");
        assertEquals("topic_party", pages.get(0).getName());
        assertEquals("hot", pages.get(0).getSuperPageItems().get(0).getCategory().getSort());

        // A plain http link opens WebViewActivity, with the link as its url and the link's name as
        // its title.
        center.forwardBySmartLinkUrl(link("http://web.ringtones.example/list/editors", "Editors"), app);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://web.ringtones.example/list/editors", web.getStringExtra("WebViewUrl"));
        assertEquals("Editors", web.getStringExtra("ActivityTitle"));

        // An album forward type and an ftp scheme both start nothing; the single assertNull covers
        // both calls.
        center.forwardBySmartLinkUrl(link("app://?forwardtypeinapp=album&name=a", "x"), app);
        center.forwardBySmartLinkUrl(link("ftp://web.ringtones.example/list", "x"), app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
