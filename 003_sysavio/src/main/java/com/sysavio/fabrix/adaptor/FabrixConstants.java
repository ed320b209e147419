/*
 * Holds property keys that FabrixProperties looks up per resource name. The create.* keys supply
 * optional fields for a create-asset request, and the soft-delete key limits how long a
 * soft-delete check task waits.
 */
package com.sysavio.fabrix.adaptor;

public class FabrixConstants
{
   /**
    * GenerateCreateABRPayloadDispatcher.setExtraParameters reads this key and the next three,
    * keyed by destination name.
    */
   public static final String FABRIX_CREATE_ASSET_DURATION = "create.duration";
   public static final String FABRIX_CREATE_ASSET_INITIATOR = "create.initiator";
   public static final String FABRIX_CREATE_ASSET_IS_AD = "create.is_ad";
   public static final String FABRIX_CREATE_ASSET_CAL_CHECKSUM = "create.create_checksum";
   public static final String FABRIX_CREATE_ASSET_PLAYOUT_PROFILE = "create.playout_profile";
   public static final String FABRIX_CREATE_ASSET_STREAMER_ID = "create.streamer_id";
   public static final String FABRIX_CREATE_ASSET_PUSH = "create.push";
   public static final String FABRIX_CREATE_ASSET_IS_DIR = "create.is_directory";
   public static final String FABRIX_CREATE_ASSET_IS_PACKAGED = "create.is_packaged";
   public static final String FABRIX_CREATE_ASSET_PACKAGE_TYPE = "create.package_type";
   /**
    * DeleteAssetsDispatcher reads this as a Long when it registers a soft-delete completion task.
    */
   public static final String FABRIX_SOFT_DEL_MAX_WAIT_THRESOLD = "soft.delete.maximun.wait.time";
   public static final int FABRIX_CREATE_ASSET_SUCCESS = 0; //meaning success in ABR

}
