/*
 * Turns a ChooserDataModel's list of resolved activities into list rows for an
 * ActivityChooserView. It can hide the default activity, cap the number of activity rows and add a
 * trailing "see all" footer row. getCount, getItemViewType and getItem share one index scheme:
 * when the default is hidden and present, positions shift one step into the model, and when
 * showAll is set the last position is a type-1 footer with no item. Each setter acts only on a
 * real change and then calls notifyDataSetChanged so the attached list rebuilds.
 */
package com.mivorio.dev315366.app303239;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ActivityChooserAdapter extends BaseAdapter
{
	private ChooserDataModel dataModel;

	/**
	 * Caps the activity rows counted before the footer is added.
	 */
	private int maxActivityCount = 4;

	private boolean showDefault = true;

	private boolean highlightFirst;

	private boolean showAll;

	final ActivityChooserView chooserView;

	private ActivityChooserAdapter(ActivityChooserView activityChooserView) {
		chooserView = activityChooserView;
	}

	ActivityChooserAdapter(ActivityChooserView activityChooserView, byte b) {
		this(activityChooserView);
	}

	/**
	 * Returns the widest row width in pixels. The cap is raised to Integer.MAX_VALUE so getCount
	 * covers every activity, then written back directly, which triggers no change notification.
	 * Mode 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural size. Each row view is
	 * passed back as the next convertView, so getView can reuse it when the ids match.
	 */
	public final int measureContentWidth() {
		int oldMaxActivityCount = this.maxActivityCount;
		this.maxActivityCount = Integer.MAX_VALUE;
		int iWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int iHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
		int iCount = this.getCount();
		int iWidth = 0;
		View iItemView = null;

		for (int i = 0; i < iCount; i++) {
			iItemView = this.getView(i, iItemView, null);
			iItemView.measure(iWidthMeasureSpec, iHeightMeasureSpec);
			iWidth = Math.max(iWidth, iItemView.getMeasuredWidth());
		}

		this.maxActivityCount = oldMaxActivityCount;

		return iWidth;
	}

	public final void setMaxActivityCount(int maxActivityCount) {
		if (this.maxActivityCount != maxActivityCount) {
			this.maxActivityCount = maxActivityCount;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The observer is moved only while the chooser view is shown. It is unregistered from
	 * chooserView.b.dataModel, and an IllegalStateException there is ignored so the swap still
	 * goes ahead.
	 */
	public final void setDataModel(ChooserDataModel newDataModel) {
		ChooserDataModel dataModel = this.chooserView.b.dataModel;

		if (dataModel != null && this.chooserView.isShown()) {
			try {
				dataModel.unregisterObserver(this.chooserView.k);
			}
			catch (IllegalStateException ignored) {}
		}

		this.dataModel = newDataModel;

		if (newDataModel != null && this.chooserView.isShown()) {
			newDataModel.registerObserver(this.chooserView.k);
		}

		this.notifyDataSetChanged();
	}

	public final void setShowAll(boolean viewAll) {
		if (this.showAll != viewAll) {
			this.showAll = viewAll;
			this.notifyDataSetChanged();
		}
	}

	public final void setFlags(boolean showDefaultActivity, boolean highlightDefaultActivity) {
		if (this.showDefault != showDefaultActivity || this.highlightFirst != highlightDefaultActivity) {
			this.showDefault = showDefaultActivity;
			this.highlightFirst = highlightDefaultActivity;
			this.notifyDataSetChanged();
		}
	}

	public final ResolveInfo getDefaultActivity() {
		return this.dataModel.getDefaultActivity();
	}

	public final int getActivityCount() {
		return this.dataModel.getActivityCount();
	}

	public final int getMaxActivityCount() {
		return this.maxActivityCount;
	}

	public final ChooserDataModel getDataModel() {
		return this.dataModel;
	}

	public final boolean isShowDefault() {
		return this.showDefault;
	}

	/**
	 * Example: 6 activities, a default present and showDefault false give 5; the cap of 4 gives 4;
	 * showAll adds the footer for 5.
	 */
	@Override
	public final int getCount() {
		int i = dataModel.getActivityCount();

		if (!this.showDefault && dataModel.getDefaultActivity() != null) {
			--i;
		}

		i = Math.min(i, maxActivityCount);

		if (showAll) {
			++i;
		}

		return i;
	}

	@Override
	public final Object getItem(int i) {
		Object o = null;
		switch (getItemViewType(i)) {
			case 0:
				// Hiding the default skips model index 0, so position 0 reads model index 1.
				if (!showDefault && dataModel.getDefaultActivity() != null) {
					++i;
				}
				o = dataModel.getActivity(i);
				break;
			case 1:
				o = null;
				break;
			default:
				throw new IllegalArgumentException();
		}
		return o;
	}

	@Override
	public final long getItemId(int i) {
		return i;
	}

	@Override
	public final int getItemViewType(int i) {
		// Example: with a count of 5 and showAll set, only position 4 is type 1.
		return (showAll && i == getCount() - 1) ? 1 : 0;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewGroup) {
		switch (getItemViewType(i)) {
		case 0:
			// A recycled view is reused only if its id marks it as an activity row; footer views
			// carry id 1 and are inflated fresh here.
			if (view == null || view.getId() != R.id.abs__list_item) {
				view = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
			}
			PackageManager packageManager = chooserView.s.getPackageManager();
			ImageView iconView = (ImageView)view.findViewById(R.id.abs__icon);
			ResolveInfo item = (ResolveInfo)getItem(i);
			iconView.setImageDrawable(item.loadIcon(packageManager));
			TextView titleView = (TextView)view.findViewById(R.id.abs__title);
			titleView.setText(item.loadLabel(packageManager));
			// Activation is set only when ActivityChooserView.t holds. Then only position 0 is
			// activated, and only with both showDefault and highlightFirst on.
			if (ActivityChooserView.t) {
				if (!showDefault || i != 0 || !highlightFirst) {
					view.setActivated(false);
					break;
				}
				view.setActivated(true);
				break;
			}
			break;
		case 1:
			// The footer text is set only on inflation; a reused footer with id 1 already carries
			// it.
			if (view == null || view.getId() != 1) {
				view = LayoutInflater.from(this.chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, viewGroup, false);
				view.setId(1);
				TextView titleView = (TextView) view.findViewById(R.id.abs__title);
				titleView.setText(this.chooserView.s.getString(R.string.activity_chooser_view_see_all));
				break;
			}
			break;
		default:
			throw new IllegalArgumentException();
		}

		return view;
	}

	@Override
	public final int getViewTypeCount() {
		return 3;
	}
}
