/*
 * Empty final class, package-private, declaring no members.
 */
package com.jaltano.sdk.overseas.login.adapter;

final class AdapterPlaceholder {
}
