package com.lenovo.livestorage.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.lenovo.livestorage.bean.SpeechScene;

import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voice search's scenes: SpeechPaser reads them from the app's assets, and a spoken phrase
 * picks the scenes whose aliases it holds (as BaseContentFragment.onFinalResponseReceived does),
 * which become the picture search's scene mask (PictureUtils.getTypeByFilterList).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeechSceneTest {

    @Test
    public void spokenPhraseBecomesTheScenesSearch() throws Exception {
        int childrenAtTheSea = PictureUtils.SCENE_TYPE_CHILDREN + PictureUtils.SCENE_TYPE_SEASIDE;
        assertEquals(childrenAtTheSea, searchMask(readScenes("SpeechScene_default.xml"), "Photos of the kids at the BEACH"));
        assertEquals(childrenAtTheSea, searchMask(readScenes("SpeechScene_zh-cn.xml"), "孩子在海边的照片"));
        // A phrase naming no scene gives no scene to search.
        assertEquals(0, searchMask(readScenes("SpeechScene_default.xml"), "last summer"));
    }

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

    /** The scenes of each scene's first alias found in the phrase, as the voice search matches them. */
    private static int searchMask(List<SpeechScene> scenes, String phrase) {
        String text = phrase.toLowerCase();
        Set<String> keys = new LinkedHashSet<String>();
        for (SpeechScene scene : scenes) {
            for (String alias : scene.alias) {
                if (text.contains(alias)) {
                    keys.add(scene.key);
                    break;
                }
            }
        }
        return PictureUtils.getTypeByFilterList(keys.toArray(new String[0]));
    }
}
