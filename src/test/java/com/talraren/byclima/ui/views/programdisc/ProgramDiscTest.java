/*
 * Draws ProgramDisc into a 100×100 bitmap and reads pixel colours at points that stand for times
 * of day. The check is that the day's last event carries on past midnight until the first event.
 * The sample points assume midnight at the top, time running clockwise, and a coloured band about
 * 30 pixels from the centre.
 */
package com.talraren.byclima.ui.views.programdisc;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.talraren.byclima.model.settings.program.AbstractProgram.SetPointType;
import com.talraren.byclima.model.settings.program.ProgramEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramDiscTest {

    @Test
    public void theLastEventRunsOnFromMidnightToTheFirst() {
        // comfort from 06:00, economy from 22:00: the night from 00:00 to 06:00 is economy
        TreeSet<ProgramEvent> events = new TreeSet<>();
        events.add(event(360, SetPointType.COMFORT));
        events.add(event(1320, SetPointType.ECONOMY));
        ProgramDisc disc = new ProgramDisc(RuntimeEnvironment.getApplication());
        disc.setProgramEvents(events);
        // An exact 100×100 size puts the centre at (50,50). Then 03:00, which is 180/1440 of a
        // turn or 45°, falls about 21 pixels right of and 21 up from the centre at (71,29), and
        // 12:00, half a turn, falls 30 pixels straight down at (50,80).
        disc.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        disc.layout(0, 0, 100, 100);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        disc.draw(new Canvas(bitmap));

        // 03:00 comes before the 06:00 comfort event, so it takes the 22:00 economy colour,
        // expected to be DKGRAY. Noon is inside comfort and expected to be LTGRAY.
        assertEquals(Color.DKGRAY, bitmap.getPixel(71, 29));   // 03:00
        assertEquals(Color.LTGRAY, bitmap.getPixel(50, 80));   // 12:00
    }

    private static ProgramEvent event(int minute, SetPointType setPointType) {
        ProgramEvent event = new ProgramEvent();
        event.setMinute(minute);
        event.setSetPointType(setPointType);
        return event;
    }
}
