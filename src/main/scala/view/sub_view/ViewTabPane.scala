/*
 * Builds and drives the main tabbed pane that holds the view list and one scroll-wrapped tab per
 * scene. The companion object keeps the single pane in `body` and forwards its queries to it, so
 * `apply` must run before any other member. On a tab change, the satellite panel follows the new
 * tab, and listeners get `SelectedScene` or `SelectedView`. The pane resolves the current scene by
 * matching the tab title against `Main.frm.scenes`.
 */
package view.sub_view

import java.awt.Component
import javax.swing.event.{ChangeEvent, ChangeListener}
import javax.swing.{JComponent, JScrollPane, JTabbedPane}

import main.{Main, Repository}
import model.{Model, View}
import operator.{StateControl, TestableConst}
import view.menu.MenuBarAction
import view.scene.MainScene

object ViewTabPane extends StateControl.Stateful with Serializable {
  case object SelectedScene extends StateControl.State
  case object SelectedView extends StateControl.State

  /**
   * Set only by `apply`; every other object method dereferences it.
   */
  var body: ViewTabPane = _
  def apply(cmps: Component*): JTabbedPane = {
    body = new ViewTabPane {
      cmps.foreach {cmp => addTab(cmp.getName, cmp)}
      setName(TestableConst.NVIEW_TAB)
      addChangeListener(new ChangeListener {
        override def stateChanged(event: ChangeEvent): Unit = {
          SatellitePanel.changeSatellite(currentSceneName)
          ViewTabPane.fireStateChanged(if (currentScene.isDefined) ViewTabPane.SelectedScene else ViewTabPane.SelectedView, ViewTabPane)
        }
      })
      setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT)
    }
    body
  }
  def setTabTitle(title: String, cmp: Component) {
    val idx = body.indexOfComponent(cmp)
    // Components not in the pane give index -1 and are ignored.
    if (idx > -1) body.setTitleAt(idx, title)
  }

  def addScene(view: View, scene: MainScene) = body.addScene(view, scene)

  def currentSceneName = body.currentSceneName

  def currentScene: Option[MainScene] = body.currentScene

  def currentView: Option[View] = body.currentView

  def selectTab(title: String) = body.getComponentAt(title).foreach{vt => body.setSelectedComponent(vt)}

  def selectNodes(models: Seq[Model], source: StateControl.Stateful) =
    Main.frm.scenes.foreach{scn =>
      // Skips the scene that raised the selection; the others select nodes whose model id matches
      // any given model, so ids 3 and 7 select those two models' nodes.
      if (scn.scene != source) {
        import scala.collection.JavaConversions._
        val mdls = scn.scene.modelNodes.filter{mn => models.exists(_.id == mn.getModel.id)}.toSet
        scn.scene.setSelectedObjects(mdls)
        scn.scene.validate
      }
    }
}
class ViewTabPane extends JTabbedPane {
  setName("ViewTab")

  addChangeListener(new ChangeListener {
    override def stateChanged(e: ChangeEvent): Unit = currentScene.foreach(_.getView.requestFocusInWindow)
  })
  def addScene(view: View, scene: MainScene): javax.swing.JComponent = {
    val cmp = scene.createView
    val jsrl = new JScrollPane(cmp)
    jsrl.setWheelScrollingEnabled(true)
    jsrl.setName(view.name)
    cmp.setFocusable(true)
    this.addTab(view.name, jsrl)
    cmp.setName(view.name)
    // Returns the scroll pane, which is the tab's component, not the inner view.
    jsrl
  }
  def currentSceneName = if (this.getSelectedIndex < 0) "" else this.getTitleAt(this.getSelectedIndex)

  def currentScene: Option[MainScene] =
    // Tab 0 never counts as a scene. Later tabs match scenes by title, so a repeated name resolves
    // to the first scene found.
    if (this.getSelectedIndex > 0) {
      Main.frm.scenes.find{scn => scn.name == currentSceneName}.map(_.scene)
    } else None

  def currentView: Option[View] = {
    val crtScn = currentScene
    if (crtScn.isDefined) Some(crtScn.get.view)
    else {
      getSelectedComponent match {
        case ViewListBox => {
          val no = ViewListBox.table.getSelectedRow
          // The table row number is used directly as the index into `Repository.views`.
          if (no > -1) Some(Repository.views(no)) else None
        }
        case _ => None
      }
    }
  }

  def getComponentAt(title: String): Option[Component] = 0.to(getTabCount - 1).find{i =>
    getTitleAt(i) == title
  }.map(getComponentAt)

  def rebuildTab(stereotype: String) {
    // Removes tabs from the last down to index 1, so tab 0 stays and the indices still to be
    // removed never shift.
    ViewTabPane.body.getTabCount - 1 to 1 by -1 foreach(idx => remove(idx))
    Main.frm.scenes.foreach{scndef =>
      // `ViewAll` re-adds every scene, and any other value adds only scenes with that stereotype.
      if (stereotype == MenuBarAction.ViewAll || scndef.scene.view.stereotype == stereotype)
        addTab(scndef.name, scndef.visualSrlCmp)
    }
  }
}
