package io.legado.app.ui.book.read

/** 始终返回 null 的默认 lambda */
val RolePreviewItemKey: (Any) -> Any? = { null }
