package io.legado.app.ui.main.explore

/**
 * Wraps the fragment's manage-page action as a function value with no arguments.
 */
fun openSuiteManagePageRef(fragment: ExploreFragment): () -> Unit {
    return { fragment.openSuiteManagePage() }
}
