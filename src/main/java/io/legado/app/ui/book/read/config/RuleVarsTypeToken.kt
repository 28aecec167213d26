package io.legado.app.ui.book.read.config

import com.google.gson.reflect.TypeToken

// 规则变量 JSON Map<String,String> 类型 Token。
internal class RuleVarsTypeToken : TypeToken<Map<String, String>>()
