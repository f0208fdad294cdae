package com.lenovo.livestorage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.lenovo.livestorage.bean.SpeechScene;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice search's scene assets, both of them (the pictures screen reads one by the phone's
 * locale; fragment.VoiceSearchTest speaks to it through the UI): SpeechPaser reads each, and
 * every scene they name is one the picture search knows, with lower-case aliases as the
 * lower-cased recognized text is matched against them.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSceneTest {

    @Test
    public void everySceneIsOneThePictureSearchKnows() throws Exception {
        for (String asset : new String[] {"SpeechScene_default.xml", "SpeechScene_zh-cn.xml"}) {
            for (SpeechScene scene : readScenes(asset)) {
                assertNotEquals(asset + " " + scene, PictureUtils.SCENE_TYPE_ALL, PictureUtils.getTypeByFilter(scene.key));
                for (String alias : scene.alias) {
                    // The recognized text is lower-cased before it is matched.
                    assertEquals(asset + " " + scene, alias.toLowerCase(Locale.ROOT), alias);
                }
            }
        }
    }

    private static List<SpeechScene> readScenes(String asset) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
        List<SpeechScene> scenes = SpeechPaser.readXML(in);
        assertNotNull(asset, scenes);
        return scenes;
    }
}
