package com.galreren.makeup.app.screen.manager;

import java.util.Stack;

/**
 * To manage all sub stack tag data that can get id for FragmentManager
 */
public class ScreenBackStack extends Stack<ScreenTag> {
	private static final long serialVersionUID = -6838944692281769186L;

	private static final String LOG_TAG = ScreenBackStack.class.getSimpleName();

	/**
	 * pop backStack to position after pBackStackCount
	 */
	public void popFromIndex(int pBackStackCount) {
		// Keeps the first pBackStackCount + 1 entries. For example, size 5 and count 2 pops 2 and
		// leaves 3. If size is already at most count + 1, nothing is popped.
		int popCount = super.size() - (pBackStackCount + 1);
		for (int i = 0; i < popCount; i++)
			super.pop();
	}

	/**
	 * Get id of tag
	 * 
	 * @param pTag
	 *            tag name
	 * @return id of tag
	 */
	public Integer getIdByTag(String pTag) {
		// The first match from the bottom of the stack wins. Returns null when the tag is absent.
		Integer result = null;
		for (int i = 0; i < super.size(); i++) {
			ScreenTag st = super.get(i);
			if (st.getTag().equals(pTag)) {
				result = st.getId();
				break;
			}
		}
		return result;
	}

	/**
	 * Get tag of id
	 * 
	 * @param pId
	 *            the id that need to be queried
	 * @return the tag
	 */
	public String getTagById(Integer pId) {
		String result = null;
		for (int i = 0; i < super.size(); i++) {
			ScreenTag st = super.get(i);
			// Null-aware comparison, so a null query matches an entry with a null id.
			if (st.getId() == null ? pId == null : st.getId().equals(pId)) {
				result = st.getTag();
				break;
			}
		}
		return result;
	}

	/**
	 * check if backstack contain tag
	 * 
	 * @param pTag
	 *            the tag need to queried
	 * @return TRUE if it contains tag
	 */
	public boolean containsTag(String pTag) {
		Integer id = getIdByTag(pTag);
		// An id of -1 counts as absent.
		return (id != null && id != -1);
	}

	/**
	 * push data
	 * 
	 * @param pTag
	 *            the tag
	 * @param pScreenId
	 *            screen's id
	 */
	public void push(int pScreenId, String pTag) {
		// Stored one above the commit id. For example, commit id 4 is kept as 4 + 1 = 5.
		ScreenTag st = new ScreenTag(pScreenId + 1, pTag);
		super.push(st);
	}
}
