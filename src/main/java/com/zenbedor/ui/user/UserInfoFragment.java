/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenbedor.ui.user;

public class UserInfoFragment {
}
