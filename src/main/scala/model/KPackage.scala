package model

import java.awt.{BasicStroke, Color}

import main.ModelInfo.ModelType
import main.Repository.ID

import scala.xml._

case class KPackage(
                     override var name: String,
                     override var note: String,
                     override var stereotype: String,
                     var views: Array[View],
                     var mAct: Array[Model],
                     var mReq: Array[Model],
                     var mScn: Array[Model],
                     var mUC: Array[Model],
                     var mIO: Array[Model],
                     var mExS: Array[Model],
                     var mEvt: Array[Model],
                     var mEvD: Array[Model],
                     var mFun: Array[Model],
                     var mDT: Array[Model],
                     var links: Array[Link],
                     var stereotypes: Array[Stereotype],
                     var edgeStereotypes: Array[EdgeStereotype],
                     val id: ID = "1") extends Entity {
  def allModels = Map(
    ModelType.MAct -> mAct,
    ModelType.MReq -> mReq,
    ModelType.MScn -> mScn,
    ModelType.MUC -> mUC,
    ModelType.MIO -> mIO,
    ModelType.MExS -> mExS,
    ModelType.MEvt -> mEvt,
    ModelType.MEvD -> mEvD,
    ModelType.MFun -> mFun,
    ModelType.MDT -> mDT
  )

  def modelById(id: ID) =
    allModels.values.flatten.find(_.id == id)

  def serialize =
    <Package name={name} note={note} stereotype={stereotype} id={id}>
        {views.map(_.serialize)}
        <Act>{mAct.map(_.serialize)}</Act>
        <Req>{mReq.map(_.serialize)}</Req>
        <Scn>{mScn.map(_.serialize)}</Scn>
        <UC>{mUC.map(_.serialize)}</UC>
        <IO>{mIO.map(_.serialize)}</IO>
        <ExS>{mExS.map(_.serialize)}</ExS>
        <Evt>{mEvt.map(_.serialize)}</Evt>
        <EvD>{mEvD.map(_.serialize)}</EvD>
        <Fun>{mFun.map(_.serialize)}</Fun>
        <DT>{mDT.map(_.serialize)}</DT>
        {links.map(_.serialize)}
        {stereotypes.map(_.serialize)}
        {edgeStereotypes.map(_.serialize)}
      </Package>
}

object SPackage {
  def newPackage = KPackage("", "", "", new Array[View](0), new Array[Model](0), new Array[Model](0),
    new Array[Model](0), new Array[Model](0), new Array[Model](0), new Array[Model](0), new Array[Model](0),
    new Array[Model](0), new Array[Model](0), new Array[Model](0), new Array[Link](0), new Array[Stereotype](0), new Array[EdgeStereotype](0))

  def deserialize(node: NodeSeq) = {
    KPackage(
      (node \ "@name").text,
      (node \ "@note").text,
      (node \ "@stereotype").text,
      (node \ "View").map(SView.deserialize(_)).toArray,
      (node \ "Act" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "Req" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "Scn" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "UC" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "IO" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "ExS" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "Evt" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "EvD" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "Fun" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "DT" \ "Model").map(SModel.deserialize(_)).toArray,
      (node \ "Link").map(SLink.deserialize(_)).toArray,
      (node \ "Stereotype").map(SStereotype.deserialize(_)).toArray,
      (node \ "LinkStereotype").map(SEdgeStereotype.deserialize(_)).toArray,
      (node \ "@id").text)
  }

  def main(args: Array[String]) {
    val m = data(1).serialize
    println(m)
    println(deserialize(m))
  }

  def data(no: Int) = {
    import ModelType._
    // three consecutive sample models of the given type, numbered from start
    def md(t: Int)(start: Int) = start.to(start + 2).toArray.map(SModel.data(t, _))

    val locs = Array(1, 2, 3).map(SLocation.data(_))

    KPackage("name" + no, "note" + no, "stereotype" + no,
      Array(1, 2, 3).map(SView.data(_)),
      md(MAct)(101),
      md(MReq)(111),
      md(MScn)(121),
      md(MUC)(131),
      md(MIO)(141),
      md(MExS)(151),
      md(MEvt)(161),
      md(MEvD)(171),
      md(MFun)(181),
      md(MDT)(181),
      Array(1, 2, 3, 4, 5, 6, 7, 8).map(SLink.data(_)),
      Array(Stereotype("AAA", "Note",Color.BLACK)),
      Array(EdgeStereotype("AAA", "Note",Color.BLACK,new BasicStroke())),
      "1111_" + no)
  }

}
