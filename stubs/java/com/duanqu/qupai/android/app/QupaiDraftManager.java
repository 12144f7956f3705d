// Stand-in for Qupai's QupaiDraftManager (camera recorder, not rebuilt): the stand-in keeps no drafts, so there is nothing to delete.
package com.duanqu.qupai.android.app;

import android.content.Intent;

public class QupaiDraftManager {

	public void deleteDraft(Intent data) {
	}
}
