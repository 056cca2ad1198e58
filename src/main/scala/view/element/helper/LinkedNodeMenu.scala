/*
 * Builds context-menu entries that put models linked to a node onto a scene, with undo support.
 * linkedNodeSubMenu finds models joined to the node by a link in either direction that have no
 * node on the scene yet. It makes one item per model plus an "add All" item. Their actions return
 * an UnDoData whose undo removes the added nodes with their edges.
 */
package view.element.helper

import java.awt.Point
import java.awt.event.ActionEvent

import main.{Main, Repository}
import model.{Link, Model}
import view.FormAction.UnDoData
import view.element.ModelNode
import view.scene.MainScene

import scala.collection.JavaConversions._

/**
  * util for context menu to add linked model node
  */
object LinkedNodeMenu {
  import operator.MenuMaker._

  def linkedNodeSubMenu(node: ModelNode, scene: MainScene): List[MenuItem] = {
    // models linked to the node by any link
    def nodes = Repository.links.collect {
      // A link matches if the node is at either end; unknown IDs give None, which flatten drops.
      case Link(fID, tID, _, _, _, _) if fID == node.getModel.id => Repository.modelByID(tID)
      case Link(fID, tID, _, _, _, _) if tID == node.getModel.id => Repository.modelByID(fID)
      case _ => None
    }.flatten

    // linked models which are not yet placed on the scene
    def linkedModels = nodes.filter(model=>{
      ! scene.getNodes().exists{
        case n :ModelNode if model.id == n.getModel.id => true
        case _=>false
      }
    })

    // linkedModels is a def, so the "add All" action recomputes it when clicked; with no current
    // scene the menu is empty.
    if(linkedModels.isEmpty) List.empty
    else Main.frm.currentScene.map(s=>
      linkedModels.map(m=>(() => true, m.name, (evt: ActionEvent) => Some(doAddLinkedNode(m,s,node)))).toList)
      .map(list => list :+
        separator  :+ ((() => true, "add All", (evt: ActionEvent) => Some(doAddAllLinkedNode(linkedModels,scene,node)))))
      .getOrElse(List.empty)
  }

  def doAddLinkedNode(model: Model,srcScn:MainScene,node:ModelNode): UnDoAddNode ={
    srcScn. adjustXMark(node)
    // The .get throws if addModel returns None.
    val mdlNd = Repository.addModel(model, srcScn.nextPoint, isEdit = false, isNew = false,Some(srcScn)).get
    new UnDoAddNode(mdlNd)
  }

  class UnDoAddNode(modelNode:ModelNode) extends UnDoData{
    override def name: String = "undo add Node"
    override def undo: Unit = {
      val scn = modelNode.getScene.asInstanceOf[MainScene]
      scn.removeNodeWithEdges(modelNode)
      scn.validate()
    }
  }

  def doAddAllLinkedNode(models:Seq[Model],srcScn:MainScene,node:ModelNode): UnDoAddAllNode ={
    // pos moves 60 down before each model, so for a node at (100, 200) pos goes (180, 140), then
    // (180, 200).
    var pos = new Point(node.getPreferredLocation.x + 80, node.getPreferredLocation.y - 120)
    def next(pnt:Point): Point ={
      new Point(pnt.x,pnt.y + 60)
    }
    val mdlNds = for(model<-models) yield {
      pos = next(pos)
      srcScn.movePoint(pos)
      Repository.addModel(model, srcScn.nextPoint, isEdit = false, isNew = false,Some(srcScn)).get
    }
    new UnDoAddAllNode(mdlNds,srcScn)
  }

  class UnDoAddAllNode(modelNodes:Seq[ModelNode],scene:MainScene) extends UnDoData{
    override def name: String = "undo add Nodes"
    override def undo: Unit = {
      // Removes every added node, then validates once.
      modelNodes.foreach(scene.removeNodeWithEdges(_))
      scene.validate()
    }
  }
}
