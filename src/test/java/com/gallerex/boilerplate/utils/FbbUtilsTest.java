package com.gallerex.boilerplate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FbbUtilsTest {

    @Test
    public void textLogGetsOneTimeStampedLinePerCall() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FbbUtils.logToTextFile("Saver", "first");
        FbbUtils.logToTextFile("Saver", "second");
        List<String> lines = Files.readAllLines(new File(app.getFilesDir(), "FbbLog.txt").toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Saver : second"));
    }

    @Test
    public void fileSizesAreGivenInBytesKilobytesOrMegabytes() {
        assertEquals("1023 B", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(1023));
        assertEquals("1.50 KB", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(1536));
        assertEquals("2.00 MB", FbbUtils.getFormattedFileSizeStringFromFileSizeInBytes(2 * 1024 * 1024));
    }
}
