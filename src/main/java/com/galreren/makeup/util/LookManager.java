/*
 * Holds app-wide state in one lazily created instance. getInstance builds it on first use, and
 * destroyLookManager drops it so that the next getInstance starts fresh. Most of the logic is in
 * the tick list: setListProductTick copies its input, and addProductTick puts new products at the
 * front, skipping ids that checkExist already finds. Clearing replaces the list rather than
 * emptying it.
 */
package com.galreren.makeup.util;

import com.galreren.makeup.model.ProductDataModel;
import com.galreren.makeup.model.look.LookModel;

import java.util.ArrayList;

/**
 * State shared by the screens: the collection view mode (by type or by brand), the looks last
 * loaded, the products ticked for the look being edited, and the id of a product removed on
 * another screen.
 */
public class LookManager {
	private static LookManager INSTANCE = null;

	private boolean isViewByType = true;
	private LookModel mLookModel;
	private ArrayList<ProductDataModel> listProductTick = new ArrayList<ProductDataModel>();
	private String pId;

	private LookManager() {
	}

	public static LookManager getInstance() {
		// The instance is created on the first call; later calls return the same object until
		// destroyLookManager clears the reference.
		if (INSTANCE == null) {
			INSTANCE = new LookManager();
		}
		return INSTANCE;
	}

	/**
	 * Forgets everything, e.g. on log out; the next getInstance starts from the defaults.
	 */
	public void destroyLookManager() {
		// Only the static reference is cleared, so a caller still holding the old instance keeps
		// reading its values.
		INSTANCE = null;
	}

	public boolean isViewByType() {
		return isViewByType;
	}

	public void setViewByType(boolean isViewByType) {
		this.isViewByType = isViewByType;
	}

	public LookModel getmLookModel() {
		return mLookModel;
	}

	public void setmLookModel(LookModel mLookModel) {
		this.mLookModel = mLookModel;
	}

	/**
	 * Never null: no ticks is an empty list.
	 */
	public ArrayList<ProductDataModel> getListProductTick() {
		return listProductTick;
	}

	/**
	 * Keeps a copy of list, so later changes to the caller's list (e.g. a look's own products)
	 * don't change the ticks. Null clears the ticks.
	 */
	public void setListProductTick(ArrayList<ProductDataModel> list) {
		if (list == null) {
			listProductTick = new ArrayList<ProductDataModel>();
		} else {
			listProductTick = new ArrayList<ProductDataModel>(list);
		}
	}

	public void clearListProductTick() {
		// A new list is built rather than calling clear(), so a list that getListProductTick
		// returned earlier keeps its old contents.
		listProductTick = new ArrayList<ProductDataModel>();
	}

	/**
	 * Ticks the product at the front of the list, unless a product with the same id is already
	 * ticked.
	 */
	public void addProductTick(ProductDataModel model) {
		if (model != null && !checkExist(model.id)) {
			// Index 0 puts the newest tick first. A model whose id is null is always added,
			// because checkExist(null) answers false.
			listProductTick.add(0, model);
		}
	}

	/**
	 * True when a ticked product has this id.
	 */
	public boolean checkExist(String id) {
		if (id == null) {
			return false;
		}
		for (int i = 0; i < listProductTick.size(); i++) {
			if (id.equals(listProductTick.get(i).id)) {
				return true;
			}
		}
		return false;
	}

	public String getpId() {
		return pId;
	}

	public void setpId(String pId) {
		this.pId = pId;
	}
}
