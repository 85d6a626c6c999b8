/*
 * Connects the two ChoiceText fields of Set to their views in the layout. bind looks up each
 * required view by id and casts it to ChoiceText, and unbind sets both fields back to null.
 */
package com.caltevan.shuttle.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.caltevan.shuttle.R;
import com.caltevan.shuttle.ui.widget.ChoiceText;

@SuppressWarnings("unused")
public class Set$$ViewBinder<T extends Set> implements ButterKnife.ViewBinder<T> {
	@Override
	public void unbind(T target) {
		target.updateVersion = null;
		target.mapDefault = null;
	}

	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// The field description is passed along so that a missing or wrongly typed view can be
		// named in the error that ButterKnife raises.
		view = (View) finder.findRequiredView(source, R.id.set_update_version, "field 'updateVersion'");
		target.updateVersion = (ChoiceText) finder.castView(view, R.id.set_update_version, "field 'updateVersion'");
		view = (View) finder.findRequiredView(source, R.id.set_map_default, "field 'mapDefault'");
		target.mapDefault = (ChoiceText) finder.castView(view, R.id.set_map_default, "field 'mapDefault'");
	}
}
