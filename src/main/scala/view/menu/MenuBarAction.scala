/*
 * Builds the application's Swing menu bar and holds the handlers its items run. The menus cover
 * file operations, adding models, memos and subjects to the current scene, editing or removing the
 * selection, node and link stereotypes, settings toggles, undo and a view filter. Items made by
 * buildMenuItem pass their handler to FormAction.runMenuAction, and each handler returns an
 * optional undo record. The stereotype menus are shared state: item labels are copied into
 * Repository by rebuildStereotypes and rebuildEdgeStereotypes, and resetMenuByFile copies
 * Repository back into the labels. The stereotype menus are filled only by their build methods, so
 * menu must run before resetMenuByFile.
 */
package view.menu

import scala.Array.canBuildFrom
import scala.Option.option2Iterable
import scala.collection.JavaConversions.asScalaSet
import scala.collection.immutable.List

import io.ExportPng
import javax.swing.JCheckBoxMenuItem
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JOptionPane
import javax.swing.KeyStroke
import main.Config
import main.Const
import main.Main
import main.Repository
import model.EdgeStereotype
import model.Stereotype
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import view.FormAction
import view.FormAction.runMenuAction
import view.FormAction.runUnDo
import view.form.EntityForm
import view.form.MemoForm
import view.scene.MainScene
import view.sub_view.ViewTabPane
import java.awt.Color
import java.awt.Stroke
import scala.collection.JavaConversions
import java.awt.Graphics
import java.awt.Graphics2D
import main.Main.frm
import view.sub_view.ViewListBox
import main.MainFrame
import org.netbeans.api.visual.widget.Widget
import view.element.ModelNode
import view.element.ModelEdge
import view.element.MemoWidget
import main.ModelInfo._
import main.ModelInfo.ModelType._

object MenuBarAction {

  /**
   * The menus are added left to right in this order. Undo and the link-name check box sit on the
   * bar itself rather than inside a menu.
   */
  def menu = {
    val menuBar = new JMenuBar
    menuBar add buildFileMenu
    menuBar add buildAddMenu
    menuBar add buildSelectedMenu
    menuBar add buildStereotypeMenu
    menuBar add buildEdgeStereotype
    menuBar add buildSettingMenu
    menuBar add displayLinkName
    menuBar add undoBtn
    menuBar add buildViewStereotypeMenu
    menuBar add new JLabel("                                                                                                                                 ")

    menuBar
  }

  /**
   * Reverses rebuildStereotypes after a file is loaded. A node item is matched to a stored
   * stereotype by the RGB of its foreground. A link item is matched by both color and stroke. An
   * item with no match goes back to its placeholder label, unless it is the undefined item.
   */
  def resetMenuByFile = {
    stereotypeMenu.getMenuComponents.foreach(cpnt => {
      // For example, a stored stereotype whose color is (255,0,0) renames the first item built
      // from rgbs.
      val optSrtp = Repository.stereotypes.find(srtp => srtp.color.getRGB == cpnt.getForeground.getRGB)
      val item = cpnt.asInstanceOf[JMenuItem]
      if (optSrtp.isDefined) item.setText(optSrtp.get.name)
      else if (item.getText != UNDEFINED) item.setText(DEFINEDYET)
    })

    edgeStereotypes.foreach { case (menu, color, strok) => {
      val optSrtp = Repository.edgeStereotypes.find(srtp => srtp.color == color && srtp.stroke == strok)
      if (optSrtp.isDefined) menu.setText(optSrtp.get.name)
      else if (menu.getText != UNDEFINED) menu.setText(EDGE_UNDEFINEYET)
      }
    }

    // These casts hold because the three items were built with isCheckBox set to true.
    drawLinkAtNew.asInstanceOf[JCheckBoxMenuItem].setState(Config.isDrawLink)
    backupAtSave.asInstanceOf[JCheckBoxMenuItem].setState(Config.isBackup)
    displayLinkName.asInstanceOf[JCheckBoxMenuItem].setState(Config.isDisplayLinkName)
  }

  def buildFileMenu = {
    val menu = new JMenu("File")

    // Each None entry in the list becomes a separator. The Add, Selected and Setting menus use the
    // same pattern.
    fileItems foreach { e =>
      if (e.isDefined) menu.add(e.get)
      else menu.addSeparator
    }
    menu
  }

  /**
   * A shortcut of 0 gives no accelerator, so Save (Ctrl+S) is the only file item with one.
   */
  val newItm = buildMenuItem("New", 0, doNew, 0)
  val openItm = buildMenuItem("Open", 0, doOpen, 0)
  val saveItm = buildMenuItem("Save", KeyEvent.VK_S, doSave, InputEvent.CTRL_DOWN_MASK)
  val svasItm = buildMenuItem("SaveAs", 0, doSaveAs, 0)
  val exclItm = buildMenuItem("Export to Excel", 0, doExportExcl, 0)
  val exportPngItm = buildMenuItem("Export to Png", 0, doExportPng, 0)
  val quitItm = buildMenuItem("Quit", 0, doQuit, 0)

  val fileItems = List(Some(newItm), Some(openItm), Some(saveItm), Some(svasItm), None, Some(exportPngItm), Some(exclItm), None, Some(quitItm))

  /**
   * File handlers return None, so runMenuAction gets no undo record from them.
   */
  def doNew(e: ActionEvent) = { Main.init; None }
  def doOpen(e: ActionEvent) = { Main.openFile; None }
  /**
   * Editing in ViewListBox is stopped before saving.
   */
  def doSave(e: ActionEvent) = { ViewListBox.stopEditing; Main.save; None }
  def doSaveAs(e: ActionEvent) = { ViewListBox.stopEditing; Main.saveAs; None }
  def doExportPng(e: ActionEvent) = { ExportPng.exportViews; None }
  def doExportExcl(e: ActionEvent) = { Main.exportExcl; None }
  def doQuit(e: ActionEvent) = { Main.quit; None }

  //add model item
  def buildAddMenu = {
    val menu = new JMenu("Add")

    addItems foreach { e =>
      if (e.isDefined) menu.add(e.get)
      else menu.addSeparator
    }
    menu
  }

  /**
   * Every Add item is created disabled and has a Ctrl+letter accelerator. Each handler wraps its
   * call so that it returns None.
   */
  val actItm = buildMenuItem(name(MAct), KeyEvent.VK_Q, e => { addModel(e, MAct); None }, InputEvent.CTRL_DOWN_MASK, false)
  val reqItm = buildMenuItem(name(MReq), KeyEvent.VK_R, e => { addModel(e, MReq); None }, InputEvent.CTRL_DOWN_MASK, false)
  val exsItm = buildMenuItem(name(MExS), KeyEvent.VK_O, e => { addModel(e, MExS); None }, InputEvent.CTRL_DOWN_MASK, false)
  val scnItm = buildMenuItem(name(MScn), KeyEvent.VK_B, e => { addModel(e, MScn); None }, InputEvent.CTRL_DOWN_MASK, false)
  val ucItm = buildMenuItem(name(MUC), KeyEvent.VK_U, e => { addModel(e, MUC); None }, InputEvent.CTRL_DOWN_MASK, false)
  val ioItm = buildMenuItem(name(MIO), KeyEvent.VK_I, e => { addModel(e, MIO); None }, InputEvent.CTRL_DOWN_MASK, false)
  val evtItm = buildMenuItem(name(MEvt), KeyEvent.VK_E, e => { addModel(e, MEvt); None }, InputEvent.CTRL_DOWN_MASK, false)
  val evdItm = buildMenuItem(name(MEvD), KeyEvent.VK_W, e => { addModel(e, MEvD); None }, InputEvent.CTRL_DOWN_MASK, false)
  val funItm = buildMenuItem(name(MFun), KeyEvent.VK_F, e => { addModel(e, MFun); None }, InputEvent.CTRL_DOWN_MASK, false)
  val dtItm = buildMenuItem(name(MDT), KeyEvent.VK_D, e => { addModel(e, MDT); None }, InputEvent.CTRL_DOWN_MASK, false)
  val memItm = buildMenuItem("Memo", KeyEvent.VK_M, e => { addMemo(e); None }, InputEvent.CTRL_DOWN_MASK, false)
  val sbjItm = buildMenuItem("Subject", KeyEvent.VK_H, e => { addSubject(e); None }, InputEvent.CTRL_DOWN_MASK, false)
  val formItm = buildMenuItem("Model Form", KeyEvent.VK_INSERT, addModelForm, 0, false)

  val addItems = List(Some(actItm), Some(reqItm), Some(exsItm), Some(scnItm), Some(ucItm), Some(ioItm),
    Some(evtItm), Some(evdItm), Some(funItm), Some(dtItm), None,
    Some(memItm), None, Some(sbjItm), None, Some(formItm))

  /**
   * Does nothing when no scene is open. Otherwise the new model is placed at the scene's
   * nextPoint.
   */
  def addModel(e: ActionEvent, modelTyp: Int) = {
    frm.currentScene foreach { scene => Repository.newModel(modelTyp, scene.nextPoint, true) }
  }

  def addMemo(e: ActionEvent) = {
    frm.currentScene foreach { scene => Repository.newMemo(scene.nextPoint) }
  }

  def addSubject(e: ActionEvent) = {
    frm.currentScene foreach { scene => Repository.newSubject(scene.nextPoint) }
  }

  /**
   * Unlike the other add actions, this one uses the scene's currentPoint rather than nextPoint.
   */
  def addModelForm(e: ActionEvent) = {
    frm.currentScene foreach { scene => Repository.showModelForm(scene.currentPoint) }
    None
  }

  //add selected item    
  def buildSelectedMenu = {
    val menu = new JMenu("Selected")

    selectedItems foreach { e =>
      if (e.isDefined) menu.add(e.get)
      else menu.addSeparator
    }
    menu
  }

  val edtNdItm = buildMenuItem("edit", KeyEvent.VK_M, editModelLink, InputEvent.CTRL_DOWN_MASK, false)
  val rmvNdItm = buildMenuItem("remove", KeyEvent.VK_DELETE, removeModel_Link_Memo, 0, false)
  val dwnItm = buildMenuItem("down", KeyEvent.VK_DOWN, e => { None }, InputEvent.CTRL_DOWN_MASK, false)
  val upItm = buildMenuItem("up", KeyEvent.VK_UP, e => { None }, InputEvent.CTRL_DOWN_MASK, false)
  val lftItm = buildMenuItem("left", KeyEvent.VK_LEFT, e => { None }, InputEvent.CTRL_DOWN_MASK, false)
  val rhtItm = buildMenuItem("right", KeyEvent.VK_RIGHT, e => { None }, InputEvent.CTRL_DOWN_MASK, false)
  val arrowItems = List(None, Some(dwnItm), Some(upItm), Some(lftItm), Some(rhtItm))

  val selectedItems = List(Some(edtNdItm), None, Some(rmvNdItm), None, Some(dwnItm), Some(upItm), Some(lftItm), Some(rhtItm))

  /**
   * Compares by equality against the current scene's selection. Gives false when no scene is open.
   */
  def existInSelected(widget: Widget) = {
    frm.currentScene
      .map(_.getSelectedObjects.exists(_ == widget))
      .getOrElse(false)
  }

  /**
   * Acts only on the first element of the selection set, so the set's iteration order decides
   * which widget is used. Nodes, links and memos each open their own editor. The result is always
   * None, so editing records no undo data here.
   */
  def editModelLink(e: ActionEvent): Option[FormAction.UnDoData] = {
    frm.currentScene foreach { scene =>
      JavaConversions.asScalaSet(scene.getSelectedObjects).headOption.foreach(wdgt => {
        wdgt match {
          case x: ModelNode => new EntityForm("Model Define", x.getModel)
          case x: ModelEdge => x.editEdge
          case x: MemoWidget => new MemoForm(x.getMemo)
        }
      })
    }
    None
  }

  /**
   * Removal is done entirely by the frame. Its optional UndoRemove is returned as this item's undo
   * record.
   */
  def removeModel_Link_Memo(e: ActionEvent): Option[MainFrame#UndoRemove] = {
    frm.removeWidget(e, None)
  }

  // Stereotype menu
  val stereotypeMenu = new JMenu("Stereotype")

  /**
   * Adds one item per rgbs entry, each showing the placeholder label and colored by its
   * foreground. After these comes an undefined item that assigns "" to the current scene's
   * selection. Each call appends to the shared stereotypeMenu.
   */
  def buildStereotypeMenu = {
    rgbs.zipWithIndex.map(f => {
      val rgb = f._1
      val idx = f._2
      stereotypeMenu add buildColorMenuItem(DEFINEDYET, rgb, idx)
    })

    val item = new JMenuItem(UNDEFINED)
    item.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) = runMenuAction(e, e => frm.currentScene.map(_.assignStereotype("", true))) })
    item.setName(NODE_UNDEFINED)
    item.setBackground(Color.WHITE)
    stereotypeMenu add item

    stereotypeMenu.setBackground(Color.WHITE)
    stereotypeMenu
  }

  /**
   * Gives Some only when the event came from a menu item.
   */
  private def optItem(e: ActionEvent) = {
    e.getSource match {
      case e: JMenuItem => Some(e)
      case _            => None
    }

  }

  /**
   * Turns an item's text into a stereotype name. Either placeholder, or the undefined label, gives
   * "". Any other text, such as "db", is returned as is.
   */
  private def getMenuItemLabel(e: ActionEvent) = {
    if (optItem(e).isDefined) {
      optItem(e).get.getText match {
        case value if (DEFINEDYETS.exists(_ == value)) => ""
        case UNDEFINED                                 => ""
        case value                                     => value
      }
    } else ""
  }

  private def setMenuItemLabel(e: ActionEvent, label: String) = {
    if (optItem(e).isDefined) {
      optItem(e).get.setText(label)
    }
  }

  /**
   * The reference check item != eItem skips the item being renamed. A rename that keeps the item's
   * own current name is therefore accepted. The cast assumes that every component of both menus is
   * a JMenuItem.
   */
  private def inputCheck(text: String, eItem: JMenuItem, isNode: Boolean): Boolean = {
    if (isNode) stereotypeMenu.getMenuComponents.exists(item => item != eItem && item.asInstanceOf[JMenuItem].getText == text)
    else edgeStereotypeMenu.getMenuComponents.exists(item => item != eItem && item.asInstanceOf[JMenuItem].getText == text)
  }

  /**
   * A cancelled dialog returns null, giving None and changing nothing. A name already used by
   * another item in the same menu prompts again with the typed text filled in, and that prompt's
   * answer is the result, so cancelling it also gives None. An empty name puts the placeholder
   * back. The menus are rebuilt on every accepted input, and the result is the item's label, with
   * "" for a placeholder.
   */
  def inputStereotypeName(e: ActionEvent, msg: String, value: String, isNode: Boolean): Option[String] = {
    // showInputDialog returns the typed value, or null when cancelled. The Option wrapper turns
    // that null into None. The event source is assumed to be a menu item.
    Option(JOptionPane.showInputDialog(frm, msg, "Stereotype", JOptionPane.PLAIN_MESSAGE, null, null, value)).flatMap(rslt => {
      if (inputCheck(rslt.toString, optItem(e).get, isNode)) inputStereotypeName(e, "same name exists", rslt.toString, isNode)
      else {
        if (rslt.toString == "") {
          if (isNode) setMenuItemLabel(e, DEFINEDYET)
          else setMenuItemLabel(e, EDGE_UNDEFINEYET)

        } else {
          setMenuItemLabel(e, rslt.toString)
        }
        // Repository is rebuilt from the labels of the whole menu, not just the changed item,
        // before the stereotypes are redrawn.
        if (isNode) rebuildStereotypes else rebuildEdgeStereotypes
        frm.redrawStereotype
        Some(getMenuItemLabel(e))
      }
    })
  }

  /**
   * There are three cases. A placeholder item always prompts for a name and then assigns it. A
   * named item prompts for a rename when nothing is selected. A named item with a selection
   * assigns its name straight away. For example, clicking an item labelled "db" with two nodes
   * selected assigns "db" to both. With nothing selected, a dialog opens prefilled with "db".
   */
  def assignStereotype(e: ActionEvent, isNode: Boolean): Unit = {
    val menuLabel = getMenuItemLabel(e)
    frm.currentScene match {
      case Some(scn) => {
        optItem(e).foreach(menu => {
          (if (DEFINEDYETS.find(_ == menu.getText).isDefined) {
            inputStereotypeName(e, menuLabel, menuLabel, isNode)
          } else if (scn.getSelectedObjects.size < 1) {
            inputStereotypeName(e, menuLabel, menuLabel, isNode)
          } else Some(menuLabel)).foreach(value => setStereotype(e, scn, value, isNode))
        })
      }
      // With no scene open, the dialog only renames the item and nothing is assigned.
      case None => inputStereotypeName(e, menuLabel, menuLabel, isNode)
    }
  }

  /**
   * The scene's result is wrapped in Some so that runMenuAction receives it as the undo record.
   */
  def setStereotype(e: ActionEvent, scn: MainScene, name: String, isNode: Boolean) = {
    runMenuAction(e, e => Some(scn.assignStereotype(name, isNode)))
  }

  /**
   * Placeholder labels for items that have no name yet. The link placeholder is blank text because
   * link items show their color and stroke as a painted line instead.
   */
  val DEFINEDYET = "■■■■■■"
  val EDGE_UNDEFINEYET = "                     "
  val DEFINEDYETS = Array(DEFINEDYET, EDGE_UNDEFINEYET)
  /**
   * Node and link undefined items share this label but have different component names.
   */
  val UNDEFINED = "undefine"
  val NODE_UNDEFINED = "node undefine"
  val EDGE_UNDEFINED = "link undefine"

  /**
   * There are 17 colors, giving items named stereotype0 to stereotype16 in this order.
   */
  val rgbs = List((255, 0, 0), (255, 255, 0), (0, 255, 0), (0, 0, 255), (255, 0, 255),
    (128, 0, 0), (128, 128, 0), (0, 128, 128), (0, 0, 128), (128, 0, 128),
    (128, 128, 128), (144, 168, 74), (255, 165, 0), (122, 58, 46), (104, 104, 104), (67, 67, 67), (0, 0, 0))

  def stereotypeItemName(count: Int) = "stereotype" + count

  private def buildColorMenuItem(name: String, rgb: (Int, Int, Int), count: Int) = {
    val item = new JMenuItem(name)

    item.addActionListener(new ActionListener { def actionPerformed(e: ActionEvent) = assignStereotype(e, true) })
    item.setForeground(new Color(rgb._1, rgb._2, rgb._3))
    item.setBackground(Color.WHITE)
    item.setName(stereotypeItemName(count))
    item
  }

  /**
   * Keeps menu order and drops placeholder and undefined items. Each remaining label becomes a
   * Stereotype with the item's foreground as its color and "" as its second argument.
   */
  def rebuildStereotypes = {
    val srtps = stereotypeMenu.getMenuComponents
      .map(f => {
        f match {
          case x: JMenuItem => Some(x.getText, x.getForeground)
          case _            => None
        }
      })
      .filter(item => item.get._1 != DEFINEDYET && item.get._1 != UNDEFINED)
      .flatten
    Repository.stereotypes = srtps.map(pair => new Stereotype(pair._1, "", pair._2))
  }

  /**
   * Gives the foreground of the first node item whose label equals the name, or None when no item
   * matches.
   */
  def stereotypeColor(stereotype: String) = {
    stereotypeMenu.getMenuComponents.collectFirst({
      case x: JMenuItem if x.getText == stereotype => x.getForeground
    })
  }

  // edge Stereotype Menu
  val edgeRGBs = List(Color.BLACK, new Color(0, 0, 255), new Color(128, 0, 0), new Color(128, 0, 128), new Color(122, 58, 46))

  def edgeStereotypeItemName(count: Int) = "link stereotype" + count

  /**
   * Builds one link item per color and stroke pair. If Const.defaultStroke is among Const.strokes,
   * that makes one fewer than five times the number of strokes. The undefined item comes last.
   */
  def buildEdgeStereotype = {
    def borderPaint(name: String, g2: Graphics2D, color: Color, strok: Stroke) = {
      if (name != UNDEFINED) {
        g2.setColor(color)
        g2.setStroke(strok)
        val rect = g2.getClipBounds()
        g2.drawLine(4, rect.getHeight.toInt - 4, rect.getWidth.toInt - 4, rect.getHeight.toInt - 4)
      }
    }

    // every color with every stroke, except black with the default stroke (used by the undefined item)
    val colStrks = edgeRGBs.flatMap(color =>
      for (strok <- Const.strokes if !(color == Color.BLACK && strok == Const.defaultStroke)) yield (color, strok))

    // Reassigning edgeStereotypes replaces any earlier array. The zip index gives the names "link
    // stereotype0", "link stereotype1" and so on.
    edgeStereotypes = colStrks.zipWithIndex.map {
      pair =>
        {
          val color = pair._1._1
          val strok = pair._1._2
          val idx = pair._2

          // Unlike node items, link items return FormAction.undoModel as their undo data once
          // assignStereotype has run.
          val item = buildMenuItem(
            EDGE_UNDEFINEYET, 0, e => { assignStereotype(e, false); FormAction.undoModel }, 0, true, false, false,
            Some((name, g2) => { borderPaint(name, g2, color, strok) }))

          item.setForeground(color)
          item.setName(edgeStereotypeItemName(idx))
          edgeStereotypeMenu.add(item)
          (item, color, strok)
        }
    }.toArray

    // The undefined link item has no border painter, so no line is drawn for it.
    val menu = buildMenuItem(UNDEFINED, 0, e => { assignStereotype(e, false); FormAction.undoModel }, 0)
    menu.setForeground(Color.BLACK)
    menu.setName(EDGE_UNDEFINED)
    edgeStereotypeMenu.add(menu)

    // The undefined item goes last, after the indexed items. resetMenuByFile and
    // rebuildEdgeStereotypes both depend on edgeStereotypes being filled here first.
    edgeStereotypes :+= ((menu, Color.BLACK, Const.defaultStroke))

    edgeStereotypeMenu
  }
  
  val edgeStereotypeMenu = new JMenu("Link stereotype")
  /**
   * Each entry holds an item with the color and stroke it stands for. The array stays empty until
   * buildEdgeStereotype runs.
   */
  var edgeStereotypes = Array[Tuple3[JMenuItem, Color, Stroke]]()

  /**
   * Color and stroke come from the stored tuple, not from the item, so only the label is read from
   * the menu. The placeholder and undefined items are left out. The file is then marked dirty.
   */
  def rebuildEdgeStereotypes = {
    val srtps = edgeStereotypes
      .filter(t => t._1.getText != EDGE_UNDEFINEYET && t._1.getText != UNDEFINED)

    Repository.edgeStereotypes = srtps.map { case (menu, color, strok) => new EdgeStereotype(menu.getText, "", color, strok) }
    Main.isDirty = true
  }

  //Setting menu
  def buildSettingMenu = {
    val menu = new JMenu("Setting")

    settingItems foreach { e =>
      if (e.isDefined) menu.add(e.get)
      else menu.addSeparator
    }
    menu
  }

  /**
   * The check state is taken from Config when the object is initialized. resetMenuByFile syncs it
   * again after loading a file.
   */
  val drawLinkAtNew = buildMenuItem("draw link at new node", 0, e => { settingDrawLink(e); None }, 0, true, true, Config.isDrawLink)
  val backupAtSave = buildMenuItem("backup at save", 0, e => { settingBackup(e); None }, 0, true, true, Config.isBackup)
  val renumber = buildMenuItem("renumbering", 0, renumbering, 0, true)

  val settingItems = List(Some(drawLinkAtNew), Some(backupAtSave), None, Some(renumber))

  /**
   * By the time the action fires, Swing has already toggled the check box. getState therefore
   * gives the new value, which is copied into Config.
   */
  def settingDrawLink(e: ActionEvent) = {
    val menuItem = e.getSource.asInstanceOf[JCheckBoxMenuItem]
    Config.isDrawLink = menuItem.getState
  }

  def settingBackup(e: ActionEvent) = {
    val menuItem = e.getSource.asInstanceOf[JCheckBoxMenuItem]
    Config.isBackup = menuItem.getState
  }

  /**
   * Unlike the other check boxes, this one is added directly to the menu bar, not to the Setting
   * menu.
   */
  val displayLinkName = buildMenuItem("draw link name", 0, e => { settingDisplayLinkName(e); None }, 0, true, true, Config.isDisplayLinkName)

  def settingDisplayLinkName(e: ActionEvent) = {
    val menuItem = e.getSource.asInstanceOf[JCheckBoxMenuItem]
    Config.isDisplayLinkName = menuItem.getState
  }

  def renumbering(e: ActionEvent) = {
    Repository.renumbering
    None
  }

  /**
   * Undo is created disabled and bound to Ctrl+Z. Like the other items, it runs through
   * runMenuAction with None as its undo data.
   */
  val undoBtn = buildMenuItem("undo", KeyEvent.VK_Z, e => { unDo(e); None }, InputEvent.CTRL_DOWN_MASK, false)
  def unDo(e: ActionEvent): Unit = runUnDo

  val viewStereotype = new JMenu("View filter")

  def ViewAll = "All"

  /**
   * removeAll comes first so that a rebuild does not duplicate entries. Each distinct view
   * stereotype gets one item that filters the tabs by it. "All" comes after a separator.
   */
  def buildViewStereotypeMenu = {
    viewStereotype.removeAll

    // toSet drops duplicate stereotypes, so the order of the items follows the set's iteration
    // order.
    def stereotypes = Repository.views.map(_.stereotype).toSet
    def menuItems = stereotypes.map(strtp => buildMenuItem(strtp, 0, e => { ViewTabPane.body.rebuildTab(strtp); None }, 0, true))

    menuItems.foreach(itms => viewStereotype.add(itms))

    viewStereotype.addSeparator
    viewStereotype.add(buildMenuItem(ViewAll, 0, e => { ViewTabPane.body.rebuildTab(ViewAll); None }, 0, true))
    viewStereotype
  }

  /**
   * A shortCut of 0 means no accelerator, and mod is a modifier mask such as CTRL_DOWN_MASK. A
   * check box takes priority over borderPaint, so a check box item never gets the painted line.
   */
  def buildMenuItem(name: String, shortCut: Int, method: ActionEvent => Option[FormAction.UnDoData], mod: Int,
                    isEnable: Boolean = true, isCheckBox: Boolean = false, isCheck: Boolean = false,
                    borderPaint: Option[(String, Graphics2D) => Unit] = None) = {

    def edgeMenu = {
      // The painter is given the name from build time, not the item's current text, so renaming an
      // item does not change what it is passed.
      new JMenuItem(name) { override def paintBorder(g: Graphics) = { super.paintBorder(g); borderPaint.foreach(f => f(name, g.asInstanceOf[Graphics2D])) } }
    }

    val menu = {
      if (isCheckBox) new JCheckBoxMenuItem(name, isCheck)
      else if (borderPaint.isDefined) edgeMenu
      else new JMenuItem(name)
    }

    // The component name starts as the label. Stereotype items overwrite it with their indexed
    // names afterwards.
    menu.setName(name)

    if (shortCut != 0) menu.setAccelerator(KeyStroke.getKeyStroke(shortCut, mod))

    // Every item routes through runMenuAction, which receives the event and this item's handler.
    val al = new ActionListener { def actionPerformed(e: ActionEvent) = runMenuAction(e, method) }
    menu.addActionListener(al)
    // Items built with isEnable set to false are disabled here.
    menu.setEnabled(isEnable)
    menu
  }
}
