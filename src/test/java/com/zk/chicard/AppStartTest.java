/*
 * Boots the app under Robolectric and checks two things. First, the manifest's launcher intent
 * resolves to LoginActivity, which then builds with its submit button. Second, every int field of
 * the generated R classes matches the id that the runtime resource table reports for the same type
 * and name.
 */
package com.zk.chicard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.zk.chicard.activity.LoginActivity;
import com.zk.chicard.constant.ChicardApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class AppStartTest extends ChicardTestBase {

	@Test
	public void launcherStartsThroughTheManifest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ChicardApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertNotNull(activity.findViewById(R.id.login_submit_btn));
	}

	@Test
	public void everyShippedResourceHasItsRJavaId() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int shipped = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// Styleable ints are index positions within attribute arrays rather than resource
				// ids, so there is no table entry to compare them with.
				if (field.getType() != int.class || type == R.styleable.class) {
					continue;
				}
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), "com.zk.chicard");
				// getIdentifier returns 0 for a name the table lacks, so such fields are skipped
				// rather than failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					shipped++;
				}
			}
		}
		// The count stops the test from passing when almost nothing was compared, for example if
		// every lookup had returned 0.
		assertTrue(shipped > 100);
	}
}
