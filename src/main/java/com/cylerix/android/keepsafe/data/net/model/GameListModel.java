package com.cylerix.android.keepsafe.data.net.model;

import com.skyunion.android.base.net.model.ResponseModel;

import java.util.List;

/** Reply of "/library/gamelist": package names of known games. */
public class GameListModel extends ResponseModel<List<String>> {
}
