package host;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's widget host (registered as a Robolectric shadow in robolectric.properties):
 * Robolectric's own one takes widget updates by id only, so an update addressed to a provider is
 * applied to each widget of that provider the host has placed.
 */
@Implements(AppWidgetManager.class)
public class AppWidgetManagerStandIn extends ShadowAppWidgetManager {
	@RealObject
	private AppWidgetManager real;

	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		real.updateAppWidget(real.getAppWidgetIds(provider), views);
	}
}
