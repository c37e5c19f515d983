/*
 * An empty subclass whose members all come from BaseDataModel.
 */
package org.galdalin.ringtonesen.data.network;

public class RecommandAppDataModel extends BaseDataModel {

}
