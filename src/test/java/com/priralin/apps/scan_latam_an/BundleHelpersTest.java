/*
 * Tests the bundle helpers on real files under a temporary folder: FileExtractor unzipping from a
 * file and from a stream, the FileSystemUtils copy, remove, create and name helpers, and the two
 * pending-bundle lists built from a downloads folder's subfolders and their metadata. zip builds
 * an archive in memory from alternating names and contents, where a name ending in a slash gives a
 * directory entry.
 */
package com.priralin.apps.scan_latam_an;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Pair;

import com.priralin.apps.scan_latam_an.utils.FileExtractor;
import com.priralin.apps.scan_latam_an.utils.FileSystemUtils;
import com.priralin.apps.scan_latam_an.utils.LocalDBHelper;
import com.priralin.apps.scan_latam_an.utils.PendingExperienceInstallHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Unzipping bundles, the file helpers, and the pending bundle lists. */
public class BundleHelpersTest extends AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private static byte[] zip(String... namesAndContents) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // Arguments are taken in name and content pairs; an odd count would fail at i + 1.
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void write(File file, String text) throws IOException {
        // Parents are created first so nested paths such as a/b.txt can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipsFilesAndStreamsSkippingMacMetadataAndRefusingEscapes() throws IOException {
        File zipFile = temp.newFile("bundle.zip");
        // Besides a directory entry and the model file, the archive holds a __MACOSX copy and a
        // .DS_Store, and neither must be extracted.
        Files.write(zipFile.toPath(), zip("exp/", "", "exp/model.txt", "m", "__MACOSX/exp/._model.txt", "x", "exp/.DS_Store", "x"));
        File out = new File(temp.getRoot(), "out");
        assertTrue(new FileExtractor(zipFile.getPath(), out.getPath()).unzip());
        assertEquals("m", read(new File(out, "exp/model.txt")));
        assertFalse(new File(out, "__MACOSX").exists());
        assertFalse(new File(out, "exp/.DS_Store").exists());

        File streamed = new File(temp.getRoot(), "streamed/");
        // These entries come with no directory entries, so the extractor must create the missing
        // folders itself.
        assertTrue(new FileExtractor(new ByteArrayInputStream(zip("a.txt", "a", "no/folder/entry.txt", "n")), streamed.getPath()).unzip());
        assertEquals("a", read(new File(streamed, "a.txt")));
        assertEquals("n", read(new File(streamed, "no/folder/entry.txt")));

        File target = new File(temp.getRoot(), "target");
        // ../evil.txt would resolve outside the target, so unzip must return false and write
        // nothing beside it.
        assertFalse(new FileExtractor(new ByteArrayInputStream(zip("../evil.txt", "e")), target.getPath()).unzip());
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void fileSystemUtilsCopyRemoveAndName() throws IOException {
        File source = temp.newFolder("source");
        write(new File(source, "a/b.txt"), "b");
        write(new File(source, "c.txt"), "c");
        File copy = new File(temp.getRoot(), "copy");
        FileSystemUtils.copyDirectory(source, copy);
        assertEquals("b", read(new File(copy, "a/b.txt")));
        FileSystemUtils.copyFile(new File(copy, "c.txt").getPath(), new File(copy, "d.txt").getPath());
        assertEquals("c", read(new File(copy, "d.txt")));

        // copyAssets returns the folder it copied into, which must now hold a non-empty font file.
        String assets = FileSystemUtils.copyAssets(app().getAssets(), "fonts", new File(temp.getRoot(), "assets").getPath());
        assertTrue(new File(assets, "Quicksand_Regular.ttf").length() > 0);

        // removeDirectoryContents empties but keeps the folder, while removeFiles deletes the
        // folder itself.
        FileSystemUtils.removeDirectoryContents(copy);
        assertTrue(copy.isDirectory());
        assertEquals(0, copy.list().length);
        FileSystemUtils.removeFiles(source);
        assertFalse(source.exists());

        FileSystemUtils.createDir(new File(temp.getRoot(), "x/y").getPath());
        assertTrue(new File(temp.getRoot(), "x/y").isDirectory());
        // createDir must throw when a plain file already holds the path, rather than return
        // quietly.
        try {
            FileSystemUtils.createDir(temp.newFile("taken").getPath());
            fail("a file holds the name");
        } catch (IOException expected) {
            // a file of that name exists
        }
        // The extension is taken after the last dot and lower-cased, and getFileName drops only
        // that last part.
        assertEquals("gz", FileSystemUtils.getFileExtension("a.tar.GZ"));
        assertEquals("a.tar", FileSystemUtils.getFileName("a.tar.gz"));
    }

    @Test
    public void pendingBundlesComeFromTheFoldersAndTheirMetadata() throws IOException {
        File downloads = temp.newFolder("downloads");
        // quiet and __shared have target_type 5, loud has 1, broken holds invalid JSON and bare
        // has no metadata.
        write(new File(downloads, "quiet/metadata.txt"), "{\"v2\":{\"experience\":{\"target_type\":5}}}");
        write(new File(downloads, "loud/metadata.txt"), "{\"v2\":{\"experience\":{\"target_type\":1}}}");
        write(new File(downloads, "broken/metadata.txt"), "{not json");
        new File(downloads, "bare").mkdirs();
        write(new File(downloads, "__shared/metadata.txt"), "{\"v2\":{\"experience\":{\"target_type\":5}}}");

        PendingExperienceInstallHelper.clearPendingExperienceInstall();
        PendingExperienceInstallHelper.setPendingBundleExperienceInstall(downloads.getPath());
        // This list keeps every folder but __shared, marking only the target_type 5 folder true;
        // folders without readable metadata stay in, as false.
        assertEquals("[bare=false, broken=false, loud=false, quiet=true]", sorted(PendingExperienceInstallHelper.getPendingBundleExperienceInstall()));

        LocalDBHelper.setupPendingBundleExperienceInstall(downloads.getPath());
        // LocalDBHelper keeps only folders with readable metadata, and a path that does not exist
        // leaves the list it had.
        assertEquals("[loud=false, quiet=true]", sorted(LocalDBHelper.getPendingBundleExperienceInstall()));
        LocalDBHelper.setupPendingBundleExperienceInstall(new File(temp.getRoot(), "not-downloaded-yet").getPath());
        assertEquals("[loud=false, quiet=true]", sorted(LocalDBHelper.getPendingBundleExperienceInstall()));
    }

    /**
     * Each pair becomes name=flag, and sorting makes the text independent of the order the folders
     * are listed in.
     */
    private static String sorted(List<Pair<String, Boolean>> pairs) {
        List<String> items = new ArrayList<>();
        for (Pair<String, Boolean> pair : pairs) {
            items.add(pair.first + "=" + pair.second);
        }
        java.util.Collections.sort(items);
        return items.toString();
    }
}
