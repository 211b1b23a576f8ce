package com.cylerix.android.keepsafe.ui.setting

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A cell of the feedback image grid: the "add" cell ([AddItem], type 0) or a chosen image ([ImageItem], type 1). */
abstract class UploadItem : MultiItemEntity

/** The cell that opens the image picker. */
class AddItem : UploadItem() {
    override fun getItemType(): Int = 0
}

/** Posted on the event bus when one feedback image finished uploading. */
class UploadEvent
