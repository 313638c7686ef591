package com.fensavo.appwatchpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.fensavo.appwatchpro.databinding.ActivityMainBinding;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsToolbarChipsAndList() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Phone.settle();
        ActivityMainBinding binding = ActivityMainBinding.bind(activity.findViewById(R.id.main));
        assertEquals("AppWatchPro", binding.topAppBar.getTitle().toString());
        assertEquals(3, binding.topAppBar.getMenu().size());
        assertEquals(9, binding.filterChipGroup.getChildCount());
        assertEquals(R.id.chipAll, binding.filterChipGroup.getCheckedChipId());
        assertTrue(binding.chipAll.isChecked());
    }
}
