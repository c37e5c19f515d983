/*
 * Declares no members.
 */
package org.galdalin.ringtonesen.manager;

public class PageItemStyleManager {
}
