package com.script

/**
 * The names a script sees, with their values.
 */
class SimpleBindings : HashMap<String, Any?>()
