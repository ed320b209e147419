/*
 * Tests MSTV2SpecHandler's id extraction and its merge of a new package with an old one under the
 * retention settings in mstv2.properties. handlerClass loads a fresh copy of the handler's package
 * through a child-first class loader whose path starts with a folder holding the chosen properties
 * file. merge() creates an instance of that copy and merges the two test packages from the
 * classpath. child() and value() then pick children by type and the first value of a field for the
 * assertions.
 */
package com.sysavio.metadatamanager.specimpl.mstv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;
import com.sysavio.metadatamanager.util.AssetXml;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MSTV2SpecHandlerTest {

    /**
     * Resolved once from the test classpath and kept as a string for setMappingResourceUrl.
     */
    private static final String MAPPING = MSTV2SpecHandler.class.getResource("/mstv2/mstv2-mapping.properties").toString();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A handler whose class is loaded afresh, so its static block reads mstv2.properties from the folder, not the shipped one. */
    private static Class<?> handlerClass(URL folder) throws Exception {
        // The trailing dot limits child-first loading to this package and its subpackages.
        final String pkg = MSTV2SpecHandler.class.getPackage().getName() + ".";
        // The location of the compiled handler classes, placed second so the folder's resources
        // are found first.
        URL code = MSTV2SpecHandler.class.getProtectionDomain().getCodeSource().getLocation();
        ClassLoader loader = new URLClassLoader(new URL[] {folder, code}, MSTV2SpecHandlerTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Classes outside the package come from the parent, so SingleTitleSpecHandler and
                // the model classes are the ones the test uses, which lets the cast in merge()
                // succeed.
                if (!name.startsWith(pkg)) {
                    return super.loadClass(name, resolve);
                }
                Class<?> c = findLoadedClass(name);
                // Package classes are defined by this loader from its own URLs, so the handler's
                // static block runs again. findLoadedClass prevents defining a class twice, which
                // would throw LinkageError.
                return c != null ? c : findClass(name);
            }

            @Override
            public URL getResource(String name) {
                // This loader's URLs are searched first, so the folder's mstv2.properties shadows
                // the shipped copy; other resources fall back to the usual parent-first lookup.
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        };
        // initialize is true, so the static block runs now, under this loader.
        return Class.forName(MSTV2SpecHandler.class.getName(), true, loader);
    }

    private Class<?> handlerClass(String properties) throws Exception {
        File folder = tmp.newFolder();
        // ISO-8859-1 writes each character as one byte; the texts used here are all ASCII.
        Files.write(new File(folder, "mstv2.properties").toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
        return handlerClass(folder.toURI().toURL());
    }

    private static Asset merge(Class<?> handlerClass) throws Exception {
        // The cast works because SingleTitleSpecHandler comes from the parent loader; a new loader
        // and folder per call give each merge its own settings.
        SingleTitleSpecHandler handler = (SingleTitleSpecHandler) handlerClass.getDeclaredConstructor().newInstance();
        // The new package is passed first and the old one second.
        return handler.mergePackages(read("new-package.xml"), read("old-package.xml"));
    }

    private static Asset read(String name) throws Exception {
        // The resource URL is turned into a file path, so the test resources must sit on disk
        // rather than inside a jar.
        return AssetXml.read(new File(MSTV2SpecHandlerTest.class.getResource("/mstv2/" + name).toURI()).getPath());
    }

    private static Asset child(Asset parent, String type) {
        // Returns the first immediate child whose type matches exactly, or null if there is none.
        for (Asset a : parent.getImmediateChildren()) {
            if (a.getType().equals(type)) {
                return a;
            }
        }
        return null;
    }

    private static String value(Asset asset, String name) {
        Field f = asset.getFirstField(name);
        // null when the asset has no field of that name.
        return f == null ? null : f.getValue();
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Pairs of key and value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void extractIdGivesTheValuesOfTheMappedFields() throws Exception {
        MSTV2SpecHandler handler = new MSTV2SpecHandler();
        // extractId reads the mapping, so the URL has to be set first.
        handler.setMappingResourceUrl(MAPPING);
        assertEquals(map("providerId", "acme.com", "assetId", "TITL0001"),
                handler.extractId(read("new-package.xml")).getSpecIdentifiers());
        Asset noProvider = new Asset("TITLE", null);
        noProvider.addField(new Field("Asset_ID", "TITL0002"));
        // With no provider field, the result has no providerId key at all rather than a null
        // value.
        assertEquals(map("assetId", "TITL0002"), handler.extractId(noProvider).getSpecIdentifiers());
    }

    @Test
    public void retentionKeepsOldDerivedAssetsOfTheListedTypes() throws Exception {
        // the example mstv2.properties: retention on for "movie , preview"
        Asset title = merge(handlerClass(new URL(MSTV2SpecHandlerTest.class.getResource("/mstv2/mstv2.properties"), ".")));
        Asset movie = child(title, "MOVIE");
        assertEquals("m1", movie.getTTVId());
        assertEquals("5000", value(movie, "Bitrate"));
        // The plain merge below yields no Encoding, so h264 is here only because retention is on.
        assertEquals("h264", value(movie, "Encoding"));
        assertEquals("p1", child(title, "PREVIEW").getTTVId());
        assertEquals("60", value(child(title, "PREVIEW"), "Duration"));
        // SUBTITLE is absent although retention is on; this file's list names only movie and
        // preview.
        assertNull(child(title, "SUBTITLE"));
        assertEquals("New title", value(title, "Title"));
        // a space after the last type in the file
        title = merge(handlerClass("mstv2.retainDerivedAssets=true\nmstv2.assetTypesToRetain=movie , preview \n"));
        assertEquals("p1", child(title, "PREVIEW").getTTVId());
    }

    @Test
    public void withRetentionOffThePlainMergeApplies() throws Exception {
        Asset title = merge(handlerClass("mstv2.retainDerivedAssets=false\nmstv2.assetTypesToRetain=movie , preview\n"));
        assertEquals("t1", title.getTTVId());
        // Without retention only one child remains, MOVIE, and it lacks Encoding.
        assertEquals(1, title.getImmediateChildren().size());
        Asset movie = child(title, "MOVIE");
        assertEquals("m1", movie.getTTVId());
        assertEquals("5000", value(movie, "Bitrate"));
        assertNull(value(movie, "Encoding"));
    }

    @Test
    public void aListedTypeIsRetainedOnlyWhenAllowed() throws Exception {
        // subtitle is listed but no SUBTITLE comes out, and preview is unlisted so PREVIEW is
        // dropped; only MOVIE keeps its older Encoding.
        Asset title = merge(handlerClass("mstv2.retainDerivedAssets=true\nmstv2.assetTypesToRetain=movie , subtitle\n"));
        assertEquals("h264", value(child(title, "MOVIE"), "Encoding"));
        assertNull(child(title, "PREVIEW"));
        assertNull(child(title, "SUBTITLE"));
    }
}
