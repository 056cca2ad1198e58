/*
 * Collects the fixed string names that identify UI components: model-tree icons, the view tab and
 * list, view editing controls, entity, model and folder dialog fields, model list header icons and
 * scene view controls. NModel_names links each ModelInfo.ModelType code to the name of its
 * model-tree icon, so a caller holding only a model type can find that icon's name.
 */
package operator

import main.ModelInfo.{ModelType => mt}

object TestableConst {
  //Model-Tree icon node name.
  val NVIEW_ICN = "viewIcn"
  val NACTOR_ICN = "actorIcn"
  val NREQ_ICN = "reqIcn"
  val NSCENE_ICN = "sceneIcn"
  val NUC_ICN = "ucIcn"
  val NIO_ICN = "ioIcn"
  val NEXSYS_ICN = "exSysIcn"
  val NEVT_ICN = "evtIcn"
  val NEVT_DT_ICN = "evtDtIcn"
  val NFUN_ICN = "funIcn"
  val NDATA_ICN = "dataIcn"
  /**
   * Ten entries keyed by ModelType Int codes; the view and state icons have no key, so apply
   * throws NoSuchElementException for any other code while get returns None.
   */
  val NModel_names : Map[Int, String] = 
    Map( (mt.MAct -> NACTOR_ICN), (mt.MReq -> NREQ_ICN ), (mt.MScn -> NSCENE_ICN),
    ( mt.MUC -> NUC_ICN  ), (mt.MIO -> NIO_ICN ), (mt.MExS -> NEXSYS_ICN  ),
    ( mt.MEvt -> NEVT_ICN ), (mt.MEvD -> NEVT_DT_ICN ), ( mt.MFun -> NFUN_ICN  ),
    (mt.MDT -> NDATA_ICN ) )

  val NSTATE_ICN = "stateIcn"
  
  val NVIEW_TAB = "view tab"
  val NVIEW_LIST = "View list"
  val NSCENE_VIEW = "scene view"
  
  //view manipulate
  val NVW_ADD_BTN = "view add button"
  val NVW_DEL_BTN = "view delete button"
  val NVW_TBL = "view table"
  /**
   * Kept distinct from the model list's upIcn and downIcn so the two pairs of arrow icons can be
   * told apart.
   */
  val NVM_UP = "upViewIcn"
  val NVM_DOWN = "downViewIcn"
  
  //Entity Dialog Form
  val NEF_DLG = "entity form dialog"
  val NEF_NAME = "entity form name"
  val NEF_NOTE = "entity form note"
  val NEF_STEREOTYPE = "entity form stereotype"
  val NEF_MDL = "entity form model" 
  val NEF_OK = "entity form ok" 
  val NEF_CCL = "entity form cancel"

  //Model Dialog Form
  val NMDL_DLG = "model form dialog" 
  val NMDL_NAME = "model form name"
  val NMDL_OK = "model form ok" 
  val NMDL_CCL = "model form cancel"
  
  //Folder Dialog Form
  val NMFDL_DLG = "model form dialog" 
  val NMFDL_NOTE = "model form name"
  val NMFDL_OK = "model form ok" 
  val NMFDL_CCL = "model form cancel"  
  
  //Model List
  val NMLHDR_UP = "upIcn"
  val NMLHDR_DOWN = "downIcn"
  val NMLHDR_DEL = "delIcn"
  val NMLHDR_PROP = "propIcn"
  val modelList = "modelList"
  
  //scene view buttons
  val NSCN_SLDR = "scene slider"
  val NFIT_BTN = "fit button"
  val NNML_BTN = "normal button"
  
  val NSLIDER = "view slider";
  val NSTLITE_VIEW = "satelite view"
}
