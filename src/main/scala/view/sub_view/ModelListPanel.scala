/*
 * Keeps one scrollable JList of models per model type from ModelInfo.modelListsDef, stacked in a
 * CardLayout so only the list of the shown type is visible. Each list is backed by the
 * Repository's list model for its type and supports multiple selection, dragging, a right-click
 * popup leading to views whose scene holds the model, and double-click editing in an EntityForm.
 * Selection changes become state events, while reordering, deletion and reselection act on the
 * list looked up by model type in lists. The renderer tints rows by stereotype and greys or blues
 * those absent from the current scene.
 */
package view.sub_view

import java.awt.Color
import java.awt.{CardLayout, Component}
import java.awt.event.{MouseEvent, ActionEvent}
import javax.swing._

import main.Main.frm
import main.{Repository, ModelInfo}
import model.{View, Model}
import operator.MenuMaker
import operator.MenuMaker._
import operator.StateControl.Stateful
import view.drag_drop.ListTransferHandler
import view.form.EntityForm
import view.menu.MenuBarAction

/**
 * モデルのリストパネル
 */
object ModelListPanel extends JPanel with Stateful {
  import operator.StateControl._
  import scala.collection.JavaConversions._

  /**
   * Kept as a field so showModelList can switch cards; card names are the names given to add
   * below.
   */
  val cardLayout = new CardLayout()
  setLayout(cardLayout)
  setPreferredSize(new java.awt.Dimension(120, 400))

  /**
   * Pairs each model type with its JList; list(modelTyp) returns the first matching pair's list,
   * or None for an unknown type.
   */
  val lists: List[(Int, JList[Model])] = ModelInfo.modelListsDef.map{ mdlVal =>
    val srl = new JScrollPane(mdlVal.list)
    add(srl, mdlVal.name)
    mdlVal.list.setName(mdlVal.cmpName)
    mdlVal.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION)
    mdlVal.list.setModel(Repository.modelMaps(mdlVal.modelType))
    mdlVal.list.setDragEnabled(true);
    mdlVal.list.setTransferHandler(new ListTransferHandler(mdlVal.modelType, mdlVal.list));
    mdlVal.list.setCellRenderer(new MyCellRenderer())
    mdlVal.list.addListSelectionListener(new javax.swing.event.ListSelectionListener {
      // A model added to the list moves the selection anchor, which is reported as a change even
      // when no row is selected before or after; only a change of the selected rows is passed on.
      private var selected = Seq.empty[Int]
      override def valueChanged(e: javax.swing.event.ListSelectionEvent): Unit = {
        val now = mdlVal.list.getSelectedIndices.toSeq
        if (now != selected) {
          selected = now
          // The number of selected rows chooses the state that is fired.
          mdlVal.list.fireStateChanged(selectState(selected.size), mdlVal.list)
        }
      }
    })
    mdlVal.list.addMouseListener(new java.awt.event.MouseAdapter {
      override def mousePressed(e: MouseEvent): Unit = {
        if (javax.swing.SwingUtilities.isRightMouseButton(e)) {
          // The row under the pointer is selected first so that selectedModel reads it when
          // building the popup.
          mdlVal.list.setSelectedIndex(mdlVal.list.locationToIndex(e.getPoint))
          selectedModel.foreach { mdl => popupMenu(existViews(mdl)).show(mdlVal.list, e.getX, e.getY)}
        }
      }
      override def mouseClicked(e: MouseEvent): Unit = {
        if (e.getClickCount == 2) {
          selectedModel.foreach{ mdl => new EntityForm("Model Define", mdl) }
        }
      }

      // Keeps only views whose scene from frm.sceneByView holds a node for the model; a view with
      // no scene is dropped.
      private def existViews(model: Model): Array[View] = Repository.views
        .filter{ view => frm.sceneByView(view).exists(_.findModelNode(model).isDefined)}.toArray

      private def popupMenu(views: Seq[View]): JPopupMenu = {
        new JPopupMenu() {
          views.foreach { view =>
            val actn = new javax.swing.AbstractAction() {
              putValue(javax.swing.Action.NAME, view.name)

              // Each item switches ViewTabPane to the tab named after its view.
              def actionPerformed(e: ActionEvent): Unit = ViewTabPane.selectTab(view.name)
            }
            add(actn)
          }
        }
      }
    })
    (mdlVal.modelType, mdlVal.list)
  }

  private def menuItem(model: Model): List[MenuItem] = List(
    (() => true, "edit",   (evt: ActionEvent) => {new EntityForm("Model Define", model); None}),
    MenuMaker.separator,
    (() => true, "delete", (evt: ActionEvent) => {Repository.deleteModel(model); None})
  )

  def toUp(modelTyp: Int): Unit = list(modelTyp).foreach{ list =>
    // Acts only when exactly one row is selected and it is not the first; with row 3 selected,
    // rows 2 and 3 swap and row 2 is reselected so the selection follows the moved model.
    if (list.getSelectedIndices.length == 1 && list.getSelectedIndex > 0) {
      swap(list, list.getSelectedIndex - 1, list.getSelectedIndex)
      list.setSelectedIndex(list.getSelectedIndex - 1)
      main.Main.isDirty = true
    }
  }

  def toDown(modelTyp: Int) = list(modelTyp).foreach{ list =>
    // The last row cannot move down: with 5 rows and row 4 selected nothing happens.
    if (list.getSelectedIndices.length == 1 && list.getSelectedIndex < list.getModel.getSize() -1) {
      swap(list, list.getSelectedIndex, list.getSelectedIndex + 1)
      list.setSelectedIndex(list.getSelectedIndex + 1)
      main.Main.isDirty = true
    }
  }

  def removeModel(modelTyp: Int) = list(modelTyp).foreach{ list =>
    // The selected values are copied to a list before any deletion starts.
    list.getSelectedValuesList.toList.foreach { mdl =>
      Repository.deleteModel(mdl)
    }
  }

  private def swap(list: JList[Model], idx1: Int, idx2: Int): Unit = {
    // The cast needs the list's model to be a DefaultListModel; any other ListModel throws
    // ClassCastException.
    val model = list.getModel.asInstanceOf[javax.swing.DefaultListModel[Model]]
    val tmp = model.getElementAt(idx1)
    model.setElementAt(model.getElementAt(idx2), idx1)
    model.setElementAt(tmp, idx2)
  }

  def list(modelTyp: Int): Option[JList[Model]] = lists.find(_._1 == modelTyp).map(_._2)
  /**
   * None when no list exists for the frame's selected type or nothing is selected, since a null
   * selection is wrapped by Option.
   */
  def selectedModel: Option[Model]  = list(frm.selectedModelType).flatMap { jlist =>
    Option(jlist.getSelectedValue)
  }

  def showModelList(modelTyp: Int): Unit = {
    cardLayout.show(this, ModelInfo.name(modelTyp))
    fireStateChanged(SelectedOne, this)
  }
  def currentList: JList[Model] = {
    // Takes the first visible child, which is the shown card; .get throws if no child is visible.
    val jscrl = getComponents().find(c => c.isVisible()).get.asInstanceOf[JScrollPane]
    jscrl.getViewport.getView.asInstanceOf[JList[Model]]
  }

  /**
   * models引数で渡された項目を選択状態にします。
   * @param models 選択状態にするモデルのシーケンス
   * @returns なし
   */
  def selectItems(models: Seq[Model]): Unit = {
    for ((typ, jlist) <- lists) {
      // Rows are matched by id, not equality; a list with no match gets an empty array, which
      // clears its selection.
      val slcts = (0 to jlist.getModel.getSize-1).filter{ i =>
        models.exists(x => jlist.getModel.getElementAt(i).id == x.id)
      }.toArray
      jlist.setSelectedIndices(slcts)
      jlist.validate()
    }
  }

  /**
   * 各モデルを表示する時のレンダラークラス
   */
  class MyCellRenderer extends JLabel with ListCellRenderer[Model] {

    /**
     * モデルを表示する時のレンダラーメソッド
     * @param list  表示対象のjlist
     * @param model 項目のモデル
     * @param index 項目のインデックス
     * @param isSelected 選択中か否か
     * @param cellHasFocus フォーカス持ってるか否か
     * @return レンダリングした項目
     */
    override def getListCellRendererComponent(
                          list: JList[_ <: Model],
                          model: Model,
                          index: Int,
                          isSelected: Boolean,
                          cellHasFocus: Boolean): Component = {
      setText(model.name)
      if (isSelected) {
        setBackground(list.getSelectionBackground)
        // A selected model missing from the current scene is drawn blue; an unselected missing one
        // is drawn gray.
        setForeground(if (exist(model)) list.getSelectionForeground else Color.BLUE)
      } else {
        setBackground(MenuBarAction.stereotypeColor(model.stereotype).map { clr =>
          // The stereotype colour gets alpha 50 of 255 to give a faint tint; with no stereotype
          // colour the list background is used.
          new Color(clr.getRed, clr.getGreen, clr.getBlue, 50)
        }.getOrElse(list.getBackground))
        setForeground(if (exist(model)) list.getForeground else Color.GRAY)
      }
      setEnabled(list.isEnabled())
      setFont(list.getFont())
      // JLabel is not opaque by default, so without this the background set above would not be
      // painted.
      setOpaque(true)
      return this
    }

    private def exist(model: Model): Boolean = frm.currentScene match {
      // Compares each node's model with ==; with no current scene every model counts as absent.
      case Some(scn) => scn.modelNodes.exists(node => node.getModel == model)
      case _ => false
    }
  }
}
