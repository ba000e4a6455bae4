/*
 * Marks a SaveDataTask run as saving one song or reading the recent list.
 */
package com.solreto.ajithhitsongs

enum class OperationType { Save, Read }
