/*
 * Inflates the two generated view bindings under Robolectric and uses reflection to check that
 * every public field of each is set. It then checks that binding one layout's view tree with the
 * other's binding fails with a NullPointerException that names the missing id.
 */
package com.fensavo.appwatchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.fensavo.appwatchpro.databinding.ActivityMainBinding;
import com.fensavo.appwatchpro.databinding.ItemAppCardBinding;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * The wrapper gives inflation the app's theme, so attributes that the layouts take from the
     * theme can resolve.
     */
    private final LayoutInflater inflater = LayoutInflater.from(
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_Appwatchpro));

    @Test
    public void bindingsInflateTheirLayoutsAndHandOutEveryView() throws Exception {
        ActivityMainBinding main = ActivityMainBinding.inflate(inflater);
        ItemAppCardBinding card = ItemAppCardBinding.inflate(inflater);
        for (ViewBinding binding : new ViewBinding[] {main, card}) {
            // getFields returns the public fields, which are the views a binding hands out; a null
            // one would mean the layout lacks that view.
            for (Field field : binding.getClass().getFields()) {
                assertNotNull(field.getName(), field.get(binding));
            }
        }
        // main is the id of the layout's root view, so its field and getRoot are the same object.
        assertSame(main.getRoot(), main.main);
        assertEquals(R.id.btnUninstall, card.btnUninstall.getId());
    }

    @Test
    public void bindOnLayoutWithoutAViewNamesItsId() {
        // The card binding looks for the uninstall button in the activity's layout, which has
        // none.
        NullPointerException missingButton = assertThrows(NullPointerException.class,
                () -> ItemAppCardBinding.bind(ActivityMainBinding.inflate(inflater).getRoot()));
        assertEquals("Missing required view with ID: com.fensavo.appwatchpro:id/btnUninstall",
                missingButton.getMessage());
        NullPointerException missingAppBar = assertThrows(NullPointerException.class,
                () -> ActivityMainBinding.bind(ItemAppCardBinding.inflate(inflater).getRoot()));
        assertEquals("Missing required view with ID: com.fensavo.appwatchpro:id/appBarLayout",
                missingAppBar.getMessage());
    }
}
