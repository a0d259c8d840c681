package app.remote.config;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.config.ConfigManager;
import app.config.ConfigParser;
import app.config.GenericParser;
import app.config.ServerConfigParser;
import app.data.ConfigModels;
import app.util.AppUtils;
import okhttp3.mockwebserver.MockWebServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    // With "" keys every object keeps one entry: each level of this answer holds the next one, so the state,
    // its server config, the config (headers = extras = layout = networks = placements) all come from it.
    static final String ANSWER = "{\"\":{\"\":{\"\":{\"\":{\"\":\"tok\"}}}}}";

    private final List<String> heard = new ArrayList<>();

    @Before
    public void listen() {
        RuntimeEnvironment.getApplication();
        RemoteConfigManager.getInstance().addListener(new ResultListener() {
            public void onSuccess() { heard.add("success"); }
            public void onFailure() { heard.add("failure"); }
        });
    }

    // What refresh() hands a 2xx body to; HTTP brings none here (HeaderInterceptor refuses its "" header names).
    static void answer(String body) throws Exception {
        Method handle = RemoteConfigManager.class.getDeclaredMethod("handleBody", String.class);
        handle.setAccessible(true);
        handle.invoke(RemoteConfigManager.getInstance(), body);
    }

    @Test
    public void job3_fetchAtStartAndOnRefresh_endsInOnFailure_serverGetsNothing() throws Exception {
        TestSupport.idleUntil(() -> heard.size() == 1); // the GET ConfigPoller sent at start
        try (MockWebServer server = TestSupport.startServer()) {
            RemoteConfigManager.getInstance().refresh();
            TestSupport.idleUntil(() -> heard.size() == 2);
            assertEquals(0, server.getRequestCount());
        }
        assertEquals(asList("failure", "failure"), heard);
        assertNull(RemoteConfigManager.getInstance().getState());
        assertFalse(RemoteConfigManager.getInstance().isEndpointValid());
    }

    @Test
    public void job3_goodAnswerIsParsedAndApplied_fromRefreshsBodyHandler_hiddenKeysShapedAnswer() throws Exception {
        TestSupport.idleUntil(() -> heard.size() == 1);
        answer(ANSWER); // before any activity: the top activity SdkBridge asks for is none
        assertEquals(asList("failure", "success"), heard);
        ConfigModels.AdSettings.RequestState state = RemoteConfigManager.getInstance().getState();
        assertEquals("{\"\":{\"\":\"tok\"}}", state.config.endpoint);
        assertTrue(RemoteConfigManager.getInstance().isEndpointValid());
        assertSame(state.response, ConfigManager.getInstance().getConfig());
        assertEquals("tok", state.response.headers.get("").get("")); // the event token
        assertEquals("{\"\":\"tok\"}", ConfigManager.getInstance().getString(""));
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).isInitialized()); // SdkBridge
        assertNull(AppUtils.readFileContent("")); // the config file is named "": nothing stored for the next start
    }

    @Test
    public void answerWithCodeOrBadJsonFails_configWithoutItsRequiredHeadersIsDropped() throws Exception {
        TestSupport.idleUntil(() -> heard.size() == 1);
        answer("{\"\":5}"); // code 5 (code, message and state share the "" key)
        answer("not json");
        assertEquals(asList("failure", "failure", "failure"), heard);
        assertNull(RemoteConfigManager.getInstance().getState());
        answer("{\"\":{\"\":{\"\":3}}}"); // no headers object: the config is dropped, the state is kept
        assertEquals("success", heard.get(3));
        assertNull(RemoteConfigManager.getInstance().getState().response);
        assertEquals(3, RemoteConfigManager.getInstance().getRetryLimit());

        assertNull(new ConfigParser().parse("{}"));
        ConfigModels.Config onlyHeaders = new ConfigParser().parse("{\"\":{}}");
        assertTrue(onlyHeaders.headers.isEmpty());
        assertNull(onlyHeaders.slots.dimensions);
        assertNull(new ServerConfigParser().parse("[]"));
        assertEquals("", new ServerConfigParser().parse("{}").token);
        assertNull(new GenericParser<Object>().parse(""));
        assertNull(new GenericParser<Object>().parse("{}").value);
    }
}
