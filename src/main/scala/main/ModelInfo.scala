/*
 * Defines integer codes for model kinds, converts them to and from short tags and display names,
 * and builds one InitModelVal per kind. Each InitModelVal ties together a code, an icon constant,
 * a label, a selection callback and a separate list. Lookups by code (jList, name) search
 * modelListsDef and fall back to the State entry, which is kept out of that list. deriveModels
 * records which kind is derived from which, and modelPair uses it to order two models as source,
 * then target. The callbacks reach Main.frm only when they are invoked, so building these values
 * does not touch the frame.
 */
package main

import java.awt.event.MouseEvent

import javax.swing.{DefaultListModel, JList}
import model.Model
import operator.StateControl.Stateful
import operator.TestableConst._

object ModelInfo {

  /**
   * Only name is shown by toString, so a JList or combo box holding these entries displays the
   * label.
   */
  case class InitModelVal(modelType: Int, cmpName: String, name: String, fun: () => Unit, list: JList[Model] with Stateful) {
    override def toString: String = name
  }

  object ModelType {
    val MAct = 11
    val MExS = 12
    val MReq = 13
    val MBiz = 21
    val MScn = 22
    val MCpt = 23
    val MUC = 31
    val MIO = 32
    val MEvt = 33
    val MEvD = 34
    val MStt = 35
    val MFun = 41
    val MDT = 42
    val MDmn = 43

    /**
     * model_types leaves out MBiz, MCpt, MStt and MDmn, which makes it the same set of codes as
     * modelListsDef, in a different order.
     */
    def fullmodel_types = Array(MAct, MExS, MReq, MBiz, MScn, MCpt, MUC, MIO, MEvt, MEvD, MStt, MFun, MDT, MDmn)

    def model_types = Array(MAct, MExS, MReq, MScn, MUC, MIO, MEvt, MEvD, MFun, MDT)

    /**
     * Inverse of nameType for the fourteen known codes; any other code gives "".
     */
    def typeName(tp: Int) = {
      tp match {
        case MAct => "Act"
        case MExS => "ExS"
        case MReq => "Req"
        case MBiz => "Biz"
        case MScn => "Scn"
        case MCpt => "Cpt"
        case MUC => "UC"
        case MIO => "IO"
        case MEvt => "Evt"
        case MEvD => "EvD"
        case MStt => "Stt"
        case MFun => "Fun"
        case MDT => "DT"
        case MDmn => "Dmn"
        case _ => ""
      }
    }

    /**
     * Same codes as typeName but returns the display name; unknown codes give "".
     */
    def modelName(tp: Int) = {
      tp match {
        case MAct => "アクター"
        case MExS => "外部システム"
        case MReq => "要求"
        case MBiz => "業務フロー"
        case MScn => "利用シーン"
        case MCpt => "概念"
        case MUC => "ユースケース"
        case MIO => "画面_帳票"
        case MEvt => "イベント"
        case MEvD => "イベントデータ"
        case MStt => "状態"
        case MFun => "機能"
        case MDT => "データ"
        case MDmn => "ドメイン"
        case _ => ""
      }
    }
    /**
     * Maps a code to one kind it derives from, e.g. MIO to MUC and MUC to MScn; codes without a
     * case, such as MDT, come back unchanged.
     */
    def deriveType(tp: Int) = {
      tp match {
        case MReq => MAct
        case MScn => MAct
        case MUC => MScn
        case MIO => MUC
        case MEvt => MExS
        case MEvD => MEvt
        case MFun => MUC
        case x => x
      }
    }
    /**
     * Unmatched tags give 0, which matches no code, so jList(0) and name(0) fall back to the State
     * entry.
     */
    def nameType(nm: String) = {
      nm match {
        case "Act" => MAct
        case "ExS" => MExS
        case "Req" => MReq
        case "Biz" => MBiz
        case "Scn" => MScn
        case "Cpt" => MCpt
        case "UC"  => MUC
        case "IO"  => MIO
        case "Evt" => MEvt
        case "EvD" => MEvD
        case "Stt" => MStt
        case "Fun" => MFun
        case "DT"  => MDT
        case "Dmn" => MDmn
        case _ => 0
      }
    }
  }

  // list whose tooltip shows the stereotype of the model under the mouse
  def createStatefulList: JList[Model] with Stateful = new JList[Model](new DefaultListModel[Model]) with Stateful {
    override def getToolTipText(event: MouseEvent): String = {
      val idx = locationToIndex(event.getPoint())
      // No row under the mouse (-1, as in an empty list) or a null element gives an empty tooltip.
      if (idx < 0) "" else Option[Model](getModel.getElementAt(idx)).map { x => x.stereotype }.getOrElse("")
    }
  }

  import ModelType._

  /**
   * Each entry calls createStatefulList, so every type owns a separate list.
   */
  val act = InitModelVal(MAct, NACTOR_ICN, "Actor", () => Main.frm.selectModel(MAct), createStatefulList)
  val req = InitModelVal(MReq, NREQ_ICN, "Requirement", () => Main.frm.selectModel(MReq), createStatefulList)
  val scn = InitModelVal(MScn, NSCENE_ICN, "Scene", () => Main.frm.selectModel(MScn), createStatefulList)
  val uc = InitModelVal(MUC, NUC_ICN, "UseCase", () => Main.frm.selectModel(MUC), createStatefulList)
  val io = InitModelVal(MIO, NIO_ICN, "Input Output", () => Main.frm.selectModel(MIO), createStatefulList)
  val exs = InitModelVal(MExS, NEXSYS_ICN, "ExternalSystem", () => Main.frm.selectModel(MExS), createStatefulList)
  val evt = InitModelVal(MEvt, NEVT_ICN, "Event", () => Main.frm.selectModel(MEvt), createStatefulList)
  val evd = InitModelVal(MEvD, NEVT_DT_ICN, "Event Data", () => Main.frm.selectModel(MEvD), createStatefulList)
  val fun = InitModelVal(MFun, NFUN_ICN, "Function", () => Main.frm.selectModel(MFun), createStatefulList)
  val dt = InitModelVal(MDT, NDATA_ICN, "Data", () => Main.frm.selectModel(MDT), createStatefulList)

  /**
   * The order here is the search order for jList and name.
   */
  val modelListsDef: List[InitModelVal] = List(act, req, scn, uc, io, exs, evt, evd, fun, dt)

  /**
   * Kept outside modelListsDef so it acts as the default for any code not found there.
   */
  val stt = InitModelVal(MStt, NSTATE_ICN, "State", () => Main.frm.selectModel(MStt), createStatefulList)

  /**
   * Each pair is (source kind, derived kind); modelPair only checks for existence, so the order
   * and repeats in this list do not change its result.
   */
  val deriveModels: List[(Int, Int)] = List(
    (MAct, MReq),
    (MAct, MScn),
    (MAct, MUC),
    (MAct, MIO),
    (MScn, MUC),
    (MScn, MUC),
    (MScn, MIO),
    (MUC, MIO),
    (MUC, MFun),
    (MIO, MFun),
    (MExS, MEvt),
    (MEvt, MEvD),
    (MEvt, MFun),
    (MFun, MDT)
  )

  /**
   * For example, jList(MBiz) and jList(MStt) both return stt.list.
   */
  def jList(mdlTyp: Int): JList[Model] = {
    modelListsDef.find(_.modelType == mdlTyp).map(_.list).getOrElse(stt.list)
  }

  def name(mdlTyp: Int): String = {
    modelListsDef.find(_.modelType == mdlTyp).map(_.name).getOrElse(stt.name)
  }

  /**
   * For a Function model and a UseCase model, the first check fails but (MUC, MFun) is listed, so
   * the result is Some(useCase, function).
   */
  def modelPair(lmdl: Model, rmdl:Model): Option[(Model, Model)] = {
    // The pair is reordered so the first element is always the source side of an entry in
    // deriveModels; None if neither order is listed.
    if( deriveModels.exists(p=> p._1 == lmdl.modelType && p._2 == rmdl.modelType) ) Some(lmdl, rmdl)
    else if( deriveModels.exists(p=> p._1 == rmdl.modelType && p._2 == lmdl.modelType) ) Some(rmdl,lmdl)
    else None
  }
}
