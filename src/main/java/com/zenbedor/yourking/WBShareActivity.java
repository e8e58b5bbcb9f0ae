/*
 * Declares WBShareActivity as a class with no fields or methods and no declared superclass.
 */
package com.zenbedor.yourking;

public class WBShareActivity
{
}
