package io.legado.app.help.book.library

/** Where the open book stands in the cloud library; [label] is shown in the read menu. */
enum class LibraryCloudState(val label: String) {
    NO_CONTAINER("未配置"),
    ERROR("连接失败"),
    EMPTY("暂无本书"),
    AVAILABLE("可用"),
    READY("云端阅读中"),
}
