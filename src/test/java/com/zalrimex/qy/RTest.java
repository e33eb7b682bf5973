/*
 * Robolectric tests that check the generated R class against the packaged resources: every
 * constant resolves to a resource of the matching type and name, no resource exists past the last
 * constant of any type, every layout inflates, and the listed styles and styleables behave as
 * themes and attribute readers. Each test walks R's nested classes by reflection, so adding
 * resources needs no test changes.
 */
package com.zalrimex.qy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();

    @Test
    public void buildPackagesOneResourcePerConstantOfR() throws Exception {
        Properties config = new Properties();
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        assertTrue(new File(config.getProperty("android_resource_apk")).isFile());
        assertEquals("com.zalrimex.qy", app.getPackageName());
        int nextType = 0;
        for (Class<?> type : R.class.getClasses()) {
            // R.styleable holds int arrays and attribute indices rather than resource IDs, so
            // reading its fields as ints would fail.
            if (type == R.styleable.class) continue;
            int last = 0;
            for (Field field : type.getFields()) last = Math.max(last, field.getInt(null));
            // A resource at one past the highest ID of a type would mean the package holds an
            // entry that R does not list.
            assertNoResource(last + 1);
            // IDs are laid out as package, type and entry, so masking keeps package and type and
            // adding 0x10000 gives the first ID of the next type; for example 0x7f020005 becomes
            // 0x7f030000, and the maximum over all types is the first type ID past the last one.
            nextType = Math.max(nextType, (last & 0xffff0000) + 0x10000);
        }
        assertNoResource(nextType);
    }

    private void assertNoResource(int id) {
        try {
            // When the ID is missing, getResourceName throws NotFoundException before fail runs;
            // fail's AssertionError is not caught, so an existing resource fails the test.
            fail(res.getResourceName(id) + " is not in R");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void everyConstantOfRNamesItsOwnResource() throws Exception {
        for (Class<?> type : R.class.getClasses()) {
            if (type == R.styleable.class) continue;
            for (Field field : type.getFields()) {
                int id = field.getInt(null);
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                // Resource names containing dots appear in R with underscores, so the entry name
                // is mapped the same way before comparing.
                assertEquals(field.getName(), res.getResourceEntryName(id).replace('.', '_'));
                if (type == R.string.class) assertFalse(res.getString(id).isEmpty());
                if (type == R.drawable.class || type == R.mipmap.class) assertNotNull(app.getDrawable(id));
            }
        }
        assertEquals("Log in", res.getString(R.string.qs_login));
        // The argument 9 is substituted into the string's format placeholder.
        assertEquals("Resend in 9 s", res.getString(R.string.qs_get_code_second, 9));
        assertEquals(0xff666666, app.getColor(R.color.qs_gray_6));
        assertEquals(0xffffffff, app.getColor(R.color.qs_white));
        assertEquals(0, app.getColor(R.color.qs_transparent));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(app);
        for (Field field : R.layout.class.getFields()) {
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
        }
    }

    @Test
    public void stylesApplyAsThemesAndStyleablesReadTheirAttributes() {
        assertTheme(R.style.QSGame_AgeTips_Dialog, true, false, false);
        assertTheme(R.style.QSGame_Dialog, true, false, false);
        assertTheme(R.style.QSGame_Theme_FullScreen, false, true, false);
        assertTheme(R.style.QSGame_Theme_Translucent_FullScreen, false, true, true);

        // One attribute set carries both attributes; each styleable below reads only its own entry
        // from it.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.dotColor, "#ff0000")
                .addAttribute(R.attr.delSrc, "@drawable/qs_delete")
                .build();
        TypedArray dottedLine = app.obtainStyledAttributes(attrs, R.styleable.DottedLine);
        assertEquals(0xffff0000, dottedLine.getColor(R.styleable.DottedLine_dotColor, 0));
        TypedArray etWithDelete = app.obtainStyledAttributes(attrs, R.styleable.ETWithDelete);
        assertEquals(R.drawable.qs_delete, etWithDelete.getResourceId(R.styleable.ETWithDelete_delSrc, 0));
    }

    private void assertTheme(int style, boolean floating, boolean fullscreen, boolean translucent) {
        ContextThemeWrapper context = new ContextThemeWrapper(app, 0);
        context.setTheme(style);
        // The returned array keeps this attribute order, so index 0 is fullscreen, 1 floating and
        // 2 translucent, which differs from the parameter order.
        TypedArray window = context.obtainStyledAttributes(new int[] {
                android.R.attr.windowFullscreen, android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        assertEquals(fullscreen, window.getBoolean(0, false));
        assertEquals(floating, window.getBoolean(1, false));
        assertEquals(translucent, window.getBoolean(2, false));
    }
}
