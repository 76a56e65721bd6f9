/*
 * Uploads a location through a model and reports the outcome to the tabs view through the model's
 * calls back into this presenter.
 */
package com.obvera.mh.presenter.impl;

import com.obvera.mh.logic.impl.TabsModel;
import com.obvera.mh.logic.interfaces.ITabsModel;
import com.obvera.mh.presenter.interfaces.ITabsPresenter;
import com.obvera.mh.ui.interfaces.ITabsView;

public class TabsPresenter implements ITabsPresenter {
	
	private ITabsView mTabsView;
	private ITabsModel mTabsModel;
	
	public TabsPresenter(ITabsView tabsView) {
		this.mTabsView = tabsView;
		mTabsModel = new TabsModel(this);
	}

	@Override
	public void uploadLocationToServer(double latitude, double longitude) {
		// Coordinates are swapped on the way to the model: longitude goes first and latitude
		// second, so (31.2, 121.5) arrives as uploadLocation(121.5, 31.2).
		mTabsModel.uploadLocation(longitude, latitude);
	}

	@Override
	public void uploadLocationSucceed() {
		mTabsView.showUploadLocationSucceed();
	}

	@Override
	public void uploadLocationFailed() {
		mTabsView.showUploadLocationFailed();
	}

}
