/*
 * Checks how the prepay bond detail screen words an unlimited voice allowance, building its intent
 * by hand instead of going through a sign-in.
 */
package es.melretra.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import es.melretra.AppTest;
import es.melretra.R;
import es.melretra.dto.PrepayBondItemData;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PrepayBondDetailActivityTest extends AppTest {

	@Test
	public void unlimitedVoiceBelowItsThresholdShowsTheMinutesLeft() {
		// 30 days of calls with 200 minutes left, below the 1000 minutes shown as unlimited.
		PrepayBondItemData.Detail voice = new PrepayBondItemData.Detail();
		voice.setUnitType("VOICE");
		voice.setSize(2592000);
		// 2592000 minus 2580000 leaves 12000, which at 60 per minute is the 200 expected below;
		// 60000 at the same rate is the 1000 threshold.
		voice.setConsumedUnits(2580000);
		voice.setUnlimited(true);
		voice.setUnlimitedMaxValueToShow(60000);
		ArrayList<PrepayBondItemData.Detail> details = new ArrayList<>();
		details.add(voice);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrepayBondDetailActivity.class)
				.putExtra("msisdn", "600000002").putExtra("PrepayBondTypeName", "Bono Ilimitado")
				.putParcelableArrayListExtra("prepayBondItemDataList", details);

		PrepayBondDetailActivity detail = Robolectric.buildActivity(PrepayBondDetailActivity.class, intent).setup().get();
		// The expected text joins the prepayBondDetail_are string, the minute count and the voice
		// units string with single spaces.
		assertEquals(detail.getString(R.string.prepayBondDetail_are) + " 200 " + detail.getString(R.string.prepayBondDetail_voiceUnits),
				text(detail, R.id.textView_prepayBondDetail_voiceDetail));
	}
}
