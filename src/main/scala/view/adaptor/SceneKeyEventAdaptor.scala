/*
 * Handles keyboard input for a model scene. initKeyDispatch installs one action on the main scene
 * that forwards key presses and releases to keyPressed and keyReleased, and the scene consumes the
 * event when these return true. Arrow keys with Ctrl nudge the selected widgets along the grid.
 * Without Ctrl they cycle a hover over the nodes linked to the single selected node, and the
 * release turns that hover into the selection. Enter opens an editor for a single selection, and
 * Ctrl+A selects every node; three mutable fields carry state between press and release.
 */
package view.adaptor

/**
  * Provide key events for the model scene.
  */

import main.Const.SnapGridSize
import org.netbeans.api.visual.action.WidgetAction
import org.netbeans.api.visual.action.WidgetAction.WidgetKeyEvent
import org.netbeans.api.visual.widget.{EventProcessingType, Widget}
import view.element._
import view.form.{MemoForm, EntityForm}
import view.scene.{MainScene, ModelScene}
import scala.collection.JavaConversions._

trait SceneKeyEventAdaptor extends ModelScene {
  self =>

  /**
   * Starts 251 ms in the past so that the very first arrow press already passes the more-than-250
   * ms throttle in keyPressed.
   */
  var lastPressProcessed = System.currentTimeMillis() - 251

  def initKeyDispatch(mainScn: MainScene): Unit = {
    mainScn.setKeyEventProcessingType(EventProcessingType.ALL_WIDGETS)
    mainScn.getActions.addAction(new WidgetAction.Adapter() {
      override def keyPressed(widget: Widget, event: WidgetKeyEvent) = {
        // Returning REJECTED for keys this trait ignores leaves them to other actions; CONSUMED
        // stops further processing.
        if (self.keyPressed(event)) WidgetAction.State.CONSUMED else WidgetAction.State.REJECTED
      }
      override def keyReleased(widget: Widget, event: WidgetKeyEvent) = {
        if (self.keyReleased(event)) WidgetAction.State.CONSUMED else WidgetAction.State.REJECTED
      }
    })
  }

  /**
   * Arrow keys are always reported as consumed, even when throttled. Auto-repeat arriving every 30
   * ms therefore acts about once per 250 ms. Enter returns enterKeyPressed's result, which is
   * false, so the press itself is not consumed.
   */
  def keyPressed(inEvent: WidgetKeyEvent): Boolean = {
    if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT || inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT
    ||inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP || inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
      if (System.currentTimeMillis() - lastPressProcessed > 250) {
        lastPressProcessed = System.currentTimeMillis()
        arrowKeyPressed(inEvent)
      }
      true
    } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_ENTER) {
      enterKeyPressed(inEvent)
    } else false
  }

  /**
   * Ctrl+A is acted on only here, on release, never on press.
   */
  def keyReleased(inEvent: WidgetKeyEvent): Boolean = {
    if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_ENTER) {
      enterKeyRelease(inEvent)
    } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT || inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT
      ||inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP || inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
      arrowKeyReleased(inEvent)
    } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_A && inEvent.isControlDown) {
      keyARelease(inEvent)
    } else false
  }

  def keyARelease(inEvent: WidgetKeyEvent): Boolean = {
    // Only nodes are selected; edges and other widgets are not added.
    setSelectedObjects(new java.util.HashSet(self.getNodes))
    validate()
    true
  }

  /**
   * Candidate list built on the first arrow press after a release and reused by repeats until
   * arrowKeyReleased empties it. The direction chosen by the first press therefore holds while the
   * key stays down.
   */
  var sortedNodes: Seq[ModelNode] = Seq.empty
  def arrowKeyPressed(inEvent: WidgetKeyEvent): Boolean = {
    // Nodes linked to mdlNode that pass fltr, sorted by cmp.
    def nodes(mdlNode: ModelNode, fltr: ModelNode => Boolean, cmp: (ModelNode, ModelNode) => Boolean): Array[ModelNode] = {
      // Each edge touching mdlNode contributes its other end if that end passes fltr. A neighbour
      // joined by two edges appears twice.
      getEdges.map { edg =>
        if (getEdgeSource(edg) == mdlNode) {
          if (fltr(getEdgeTarget(edg).asInstanceOf[ModelNode])) Some(getEdgeTarget(edg).asInstanceOf[ModelNode])
          else None
        } else if (getEdgeTarget(edg) == mdlNode) {
          if (fltr(getEdgeSource(edg).asInstanceOf[ModelNode])) Some(getEdgeSource(edg).asInstanceOf[ModelNode])
          else None
        } else None
      }.flatten.toArray.sortWith(cmp)
    }

    def selectObject(nd: Widget): Unit = {
      // Moves one step past the hovered widget and wraps round. With list [A, B, C]: hovered B
      // gives C, hovered C gives A, and no hover or a widget not in the list gives A.
      def nextNode: ModelNode = {
        var idx = if (nd == null)
          -1
        else
          sortedNodes.indexOf(nd)
        if (idx == -1 || idx >= sortedNodes.length - 1) {
          idx = 0
        } else {
          idx+=1
        }
        sortedNodes(idx)
      }

      if (! sortedNodes.isEmpty) {
        setHoveredObject(nextNode)
        validate()
      }
    }

    // Ctrl+arrow moves each selected node, memo or subject by one grid step. Other selected objects
    // are left in place.
    if (inEvent.isControlDown) {
      getSelectedObjects.foreach {
        case node: ModelNode =>
          // Each press shifts the widget by SnapGridSize in the arrow's direction; the throttle
          // limits a held key to about one step per 250 ms.
          val point = node.getPreferredLocation
          if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT) {
            point.translate(-SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT) {
            point.translate(SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP) {
            point.translate(0, -SnapGridSize)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
            point.translate(0, SnapGridSize)
          }
          self.setWidgetLocation(node, point)
          validate()
        case node: MemoWidget =>
          val point = node.getPreferredLocation
          if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT) {
            point.translate(-SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT) {
            point.translate(SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP) {
            point.translate(0, -SnapGridSize)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
            point.translate(0, SnapGridSize)
          }
          self.setWidgetLocation(node, point)
          validate()
        case node: SubjectWidget =>
          val point = node.getPreferredLocation
          if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT) {
            point.translate(-SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT) {
            point.translate(SnapGridSize, 0)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP) {
            point.translate(0, -SnapGridSize)
          } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
            point.translate(0, SnapGridSize)
          }
          self.setWidgetLocation(node, point)
          validate()
        case _ =>
      }
    } else {
      // Hover navigation needs exactly one selected node; with none or several, the press is still
      // consumed but does nothing.
      if (selectedNodes.size == 1) {
        selectedNode.foreach{ modelNode =>
          //Collect the linked nodes in the arrow direction.
          if (sortedNodes.isEmpty) {
            // Left and right keep neighbours strictly to that side, ordered top to bottom by y. Up
            // and down keep neighbours strictly above or below, ordered left to right by x. Any
            // other key yields an empty list, so nothing is hovered.
            sortedNodes =
              if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_LEFT) {
                nodes(modelNode, _.getPreferredLocation.getX < modelNode.getPreferredLocation.getX,
                      (mn1: ModelNode, mn2: ModelNode) => {
                        mn1.getPreferredLocation.getY < mn2.getPreferredLocation.getY
                      }
                )
              } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_RIGHT) {
                nodes(modelNode, _.getPreferredLocation.getX > modelNode.getPreferredLocation.getX,
                      (mn1: ModelNode, mn2: ModelNode) => {
                        mn1.getPreferredLocation.getY < mn2.getPreferredLocation.getY
                      }
                )
              } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_UP) {
                nodes(modelNode, _.getPreferredLocation.getY < modelNode.getPreferredLocation.getY,
                      (mn1: ModelNode, mn2: ModelNode) => {
                        mn1.getPreferredLocation.getX < mn2.getPreferredLocation.getX
                      }
                )
              } else if (inEvent.getKeyCode == java.awt.event.KeyEvent.VK_DOWN) {
                nodes(modelNode, _.getPreferredLocation.getY > modelNode.getPreferredLocation.getY,
                      (mn1: ModelNode, mn2: ModelNode) => {
                        mn1.getPreferredLocation.getX < mn2.getPreferredLocation.getX
                      }
                )
              } else Seq.empty[ModelNode]
          }
          // When nothing is hovered the cast widget is null, so cycling starts at the first
          // candidate.
          selectObject(getHoveredObject.asInstanceOf[Widget])
        }
      }
    }
    true
  }

  /**
   * Every arrow release empties the candidate list, with or without Ctrl. Without Ctrl, a hovered
   * node becomes the only selection, the hover is cleared, and true is returned; otherwise false.
   */
  def arrowKeyReleased(inEvent: WidgetKeyEvent): Boolean = {
    sortedNodes = Seq.empty
    var run = false
    if (!inEvent.isControlDown) {
      getHoveredObject match {
        case hobj: ModelNode =>
          // Clearing the selection before setting the singleton makes the change a full
          // replacement of the previous selection.
          setSelectedObjects(java.util.Collections.emptySet())
          setSelectedObjects(java.util.Collections.singleton(hobj))
          adjustXMark(hobj)
          setHoveredObject(null)
          validate()
          run = true
        case _ =>
      }
    }
    if (run)
      validate()
    run
  }

  /**
   * Set by an Enter press and cleared by the matching release, so a release acts only after this
   * handler saw the press, and one press opens at most one editor.
   */
  var enterPair: Boolean = false
  def enterKeyPressed(inEvent: WidgetKeyEvent): Boolean = {
    enterPair = true
    false
  }

  def enterKeyRelease(inEvent: WidgetKeyEvent): Boolean = {
    if (enterPair) {
      enterPair = false
      // A single selected node or edge opens an EntityForm on its model or link, and a memo opens
      // a MemoForm. The widget is then revalidated to show any edits; a subject edits itself. True
      // is returned for any single selection, even an unmatched type.
      if (getSelectedObjects.size == 1) {
        getSelectedObjects.head match {
          case node: ModelNode =>
            new EntityForm("Model Define", node.getModel)
            node.revalidate()
          case edge: ModelEdge =>
            new EntityForm("Link Define", edge.getLink)
            edge.linkNameNode.revalidate()
          case widget: MemoWidget =>
            new MemoForm(widget.getMemo)
            widget.revalidate()
          case subject: SubjectWidget =>
            subject.editSubject
          case _ =>
        }
        true
      } else false
    } else false
  }

}
