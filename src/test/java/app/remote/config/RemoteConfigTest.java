package app.remote.config;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.applovin.sdk.AppLovinSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.ConfigManager;
import app.config.ConfigParser;
import app.config.GenericParser;
import app.config.ServerConfigParser;
import app.data.ConfigModels;
import app.util.AppUtils;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final List<String> heard = new ArrayList<>();

    @Before
    public void listen() {
        RuntimeEnvironment.getApplication();
        RemoteConfigManager.getInstance().addListener(new ResultListener() {
            public void onSuccess() { heard.add("success"); }
            public void onFailure() { heard.add("failure"); }
        });
        TestSupport.idleUntil(() -> heard.size() == 1); // the fetch ConfigPoller sent at start
    }

    // What refresh() hands a 2xx body to; HTTP brings none here (HeaderInterceptor refuses its "" header names).
    private static void answer(String body) throws Exception {
        Method handle = RemoteConfigManager.class.getDeclaredMethod("handleBody", String.class);
        handle.setAccessible(true);
        handle.invoke(RemoteConfigManager.getInstance(), body);
    }

    @Test
    public void fetchAtStartFails_thenAGoodAnswerIsParsedAndApplied_fromRefreshsBodyHandler_hiddenKeysShaped()
            throws Exception {
        assertEquals(asList("failure"), heard);
        assertFalse(RemoteConfigManager.getInstance().isEndpointValid());
        // With "" keys every object keeps one entry: each level holds the next, so the state, its server config
        // and the config (headers = extras = layout = networks = placements = metadata) all come from it.
        answer("{\"\":{\"\":{\"\":{\"\":{\"\":\"tok\"}}}}}"); // before any activity
        assertEquals(asList("failure", "success"), heard);
        ConfigModels.AdSettings.RequestState state = RemoteConfigManager.getInstance().getState();
        assertEquals("{\"\":{\"\":\"tok\"}}", state.config.endpoint);
        assertTrue(RemoteConfigManager.getInstance().isEndpointValid());
        assertSame(state.response, ConfigManager.getInstance().getConfig());
        assertEquals("tok", state.response.headers.get("").get("")); // the event token
        assertEquals("{\"\":\"tok\"}", ConfigManager.getInstance().getString(""));
        assertTrue(AppLovinSdk.getInstance(RuntimeEnvironment.getApplication()).isInitialized()); // via SdkBridge
        assertNull(AppUtils.readFileContent("")); // the config file is named "": nothing kept for the next start
    }

    @Test
    public void answerWithACodeOrBadJsonFails_configWithoutItsRequiredHeadersIsDropped_otherPartsOptional()
            throws Exception {
        answer("{\"\":5}"); // code 5 (code, message and state share the "" key)
        answer("not json");
        assertEquals(asList("failure", "failure", "failure"), heard);
        assertNull(RemoteConfigManager.getInstance().getState());
        answer("{\"\":{\"\":{\"\":3}}}"); // no headers object: the config is dropped, the state kept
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

    @Test
    public void extraReadAsABoolean_trueFalseOrTheNumberOne() {
        ConfigModels.Config config = new ConfigModels.Config();
        config.extras = new HashMap<>();
        config.extras.put("", 1);
        ConfigManager.getInstance().setConfig(config);
        assertTrue(ConfigManager.getInstance().getBoolean(""));
        config.extras.put("", false);
        assertFalse(ConfigManager.getInstance().getBoolean("", true));
    }
}
