/*
 * Reads the groups and enabled tracks for the current asset type as a pair, groups first.
 */
package io.legado.app.ui.book.read.config

import io.legado.app.data.appDb

internal suspend fun ReadAloudBgmManageActivity.loadData() =
    appDb.readAloudBgmDao.groupsByType(currentAssetType) to
        appDb.readAloudBgmDao.enabledTracksByType(currentAssetType)
