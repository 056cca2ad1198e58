/*
 * Shows the repository's views as a single Swing panel: an editable three-column table (name,
 * note, stereotype) plus buttons to add, delete and reorder views. The table model keeps no copy
 * of the data and reads and writes Repository.views by row index, so row order is list order, and
 * each edit sets Main.isDirty. Add and delete fire ViewChanged on the panel, and selection changes
 * fire NoneSelected or SelectedOne from the table. Moving a row swaps the same two positions in
 * Repository.views and Main.frm.scenes, so those lists must stay index-aligned, and then the view
 * tabs are rebuilt.
 */
package view.sub_view

import operator.{HBox, StateControl, TestableConst}
import view.form.EntityForm
import model.View
import main.{Main, Resource, Const, Repository}
import view.menu.MenuBarAction

import javax.swing.event.{ListSelectionEvent, ListSelectionListener}
import java.awt.{Component, Dimension, Insets}
import javax.swing.{BoxLayout, ImageIcon, Box, JTable, JScrollPane, JButton, ListSelectionModel, JLabel, DefaultCellEditor}
import javax.swing.table.{AbstractTableModel, TableCellRenderer}
import java.awt.event.{ActionEvent, ActionListener, KeyEvent}
import java.util.EventObject
import javax.swing.JTextArea
import javax.swing.JTextField
import scala.collection.mutable.ArrayBuffer

object ViewListBox extends Box(BoxLayout.Y_AXIS) with StateControl.Stateful {
  
  /**
   * Fired on the panel after a view is added or deleted.
   */
  case object ViewChanged extends StateControl.State

  /**
   * Each call goes straight to Repository.views, so row count and contents follow changes to the
   * list without a refresh step.
   */
  val dataModel = new AbstractTableModel() {
      def getColumnCount(): Int = {
        3
      }
     
      def getRowCount(): Int = {
        Repository.views.size
      }

      override def getColumnName(column: Int): String = {
        column match {
          case 0 => "Name"
          case 1 => "Note"
          case 2 => "Stereotype"
          case _ => ""
        }
      }
      
      override def isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = {
        true
      }
      
      override def getColumnClass(columnIndex: Int): Class[String] = {
        classOf[String]
      }
      
      override def findColumn(columnName: String): Int = {
        columnName match {
          case "Name" => 0
          case "Note" => 1
          case "Stereotype" => 2
          // A name that is not recognised resolves to column 0.
          case _ => 0
        }
      }
     
      def getValueAt(row: Int, col: Int): Object = {
        col match {
          case 0 => Repository.views(row).name
          case 1 => Repository.views(row).note
          case 2 => Repository.views(row).stereotype
          case _ => ""
        }
      }
      
      // The value is cast to String, which is what the note editor's getCellEditorValue returns; a
      // column outside 0 to 2 changes nothing but still marks the document dirty.
      override def setValueAt(value: Object, row: Int, col: Int) = {
        if(col == 0) Repository.views(row).setName(value.asInstanceOf[String])
        else if(col == 1) Repository.views(row).setNote(value.asInstanceOf[String])
        else if(col == 2) Repository.views(row).setStereotype(value.asInstanceOf[String])
        Main.isDirty = true
      }
      
      // A row at or past the end of the list is ignored; deletion goes through
      // Repository.deleteView.
      def removeRow(row: Int) {
        if (Repository.views.size > row)
          Repository.deleteView(Repository.views(row))
      }
  }

  val table = new JTable(dataModel) with StateControl.Stateful { self =>
    setName(TestableConst.NVW_TBL)
    getSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    getSelectionModel.addListSelectionListener(new ListSelectionListener() {
      def valueChanged(e: ListSelectionEvent) {
        // A minimum index of -1 means the selection is empty.
        fireStateChanged(if (getSelectionModel.getMinSelectionIndex == -1) StateControl.NoneSelected else StateControl.SelectedOne, self)
      }
    })
    // Commits an in-progress edit when focus leaves the table.
    putClientProperty("terminateEditOnFocusLost", true)

    // A programmatic call may pass a null event, which is not a KeyEvent and so goes to the normal
    // editing path.
    override def editCellAt(row: Int, column: Int, e : EventObject): Boolean = {
      if (e.isInstanceOf[KeyEvent]) {
        e.asInstanceOf[KeyEvent].getKeyCode() != KeyEvent.VK_S  // キー入力ではエディタを開かない（Ｓキーは false を返す）
      } else {
        super.editCellAt(row, column, e);
      }
    }
      
    def toUp: Unit = {
      // Needs exactly one selected row that is not already first.
      if (getSelectedRowCount == 1 && getSelectedRow > 0) {
        val pos = getSelectedRow
        swap(Repository.views, pos, pos - 1)
        swap(Main.frm.scenes, pos, pos - 1)
        Main.isDirty = true
        validate()
        // In single-selection mode only the second index is selected, so the moved row stays
        // selected; for example, moving row 3 up swaps entries 2 and 3 and selects row 2.
        getSelectionModel.setSelectionInterval(0, pos - 1)
        // Rebuilds the tabs so their order matches the new list order.
        view.sub_view.ViewTabPane.body.rebuildTab(MenuBarAction.ViewAll)
      }
    }
    def toDown: Unit = {
      // The last row cannot move down.
      if (getSelectedRowCount == 1 && getSelectedRow < dataModel.getRowCount - 1) {
        val pos = getSelectedRow
        swap(Repository.views, pos, pos + 1)
        swap(Main.frm.scenes, pos, pos + 1)
        Main.isDirty = true
        validate()
        getSelectionModel.setSelectionInterval(0, pos + 1)
        view.sub_view.ViewTabPane.body.rebuildTab(MenuBarAction.ViewAll)
      }
    }
    
    // Swaps in place; both indices must be within the buffer.
    def swap[T](list: ArrayBuffer[T], idx1: Int, idx2: Int): Unit = {
      val tmp = list(idx1)
      list(idx1) = list(idx2)
      list(idx2) = tmp
    }
  }

  val addBtn = new JButton("Add View") {
    setName(TestableConst.NVW_ADD_BTN)
    addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        // The view is added to the repository only if the form is confirmed; on cancel it is
        // discarded.
        val view = new View("view", "", "")
        val ef = new EntityForm("View Define", view)
        if (ef.okCancel) {
          Repository.addView(view)
          ViewListBox.fireStateChanged(ViewChanged, ViewListBox)
        }
      }
    })
    setSize(new Dimension(26, 70))
  }

  val delBtn = new JButton("Delete View") {
    setName(TestableConst.NVW_DEL_BTN)
    addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        // getSelectedRow returns -1 when nothing is selected.
        val row = table.getSelectedRow
        if (row > -1) {
          dataModel.removeRow(row)
          ViewListBox.fireStateChanged(ViewChanged, ViewListBox)
        }
      }
    })
    setSize(new Dimension(26, 70))
    setEnabled(false)
  }
  
  val upBtn: JButton = new JButton(new ImageIcon(Resource.upImg)) {
    addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        table.toUp
      }
    })
    setPreferredSize(new Dimension(24, 24))
    setToolTipText("view up")
    setMargin(new Insets(2, 4, 2, 4));
    setName(TestableConst.NVM_UP)
    setEnabled(false)
  }
  val dwnBtn = new JButton(new ImageIcon(Resource.downImg)) {
    addActionListener(new ActionListener() {
      def actionPerformed(e: ActionEvent) {
        table.toDown
      }
    })
    setPreferredSize(new Dimension(24, 24))
    setToolTipText("view down")
    setMargin(new Insets(2, 4, 2, 4));
    setName(TestableConst.NVM_DOWN)
    setEnabled(false)
  }

  val textCellRender = new TableCellRenderer() {
    // One wrapping text area is reused for every note cell; each call sets its text and wraps it
    // in a new scroll pane.
    private val txtAra = new JTextArea() {
      setLineWrap(true);
      setRows(2)
    }
    
    def getTableCellRendererComponent(table: JTable, value: Object, isSelected: scala.Boolean, hasFocus: scala.Boolean, row: Int, column: Int): Component = {
      txtAra.setText(value.asInstanceOf[String])
      // Puts the caret at the start so the first lines of a long note are the ones shown.
      txtAra.setCaretPosition(0)
      
      new JScrollPane(txtAra) {
        // The pane and text area copy the table's colours so selected rows look the same as other
        // columns.
        if(isSelected) {
          setForeground(table.getSelectionForeground());
          setBackground(table.getSelectionBackground())
          txtAra.setForeground(table.getSelectionForeground());
          txtAra.setBackground(table.getSelectionBackground())
        }else{
          setForeground(table.getForeground());
          setBackground(table.getBackground())
          txtAra.setForeground(table.getForeground());
          txtAra.setBackground(table.getBackground())
        }
      }
    }
  }
  
  /**
   * The editor shows a text area in place of the JTextField it was built with, and
   * getCellEditorValue reads that area, so its text is what gets committed.
   */
  val textCellEditor = new DefaultCellEditor(new JTextField()){
    private val txtAra = new JTextArea() {
      setLineWrap(true);
      setRows(2)
    }
    override def getTableCellEditorComponent(
      table: JTable, value: Any,
      isSelected: Boolean,
      row: Int, column: Int): Component = {
      txtAra.setText(value.asInstanceOf[String])
      new JScrollPane(txtAra)
    }
    override def getCellEditorValue(): Object = {
      txtAra.getText()
    }
  }

  this.setName(Const.viewListName)
  // The label is only a spacer between the move buttons and the add and delete buttons.
  add(HBox(upBtn, dwnBtn, new JLabel("          "), addBtn, delBtn))
  // A 60-pixel row gives room for the two-row note text area.
  table.setRowHeight(60)
  table.getColumnModel.getColumn(0).setPreferredWidth(100)
  table.getColumnModel.getColumn(1).setPreferredWidth(700)
  table.getColumnModel.getColumn(2).setPreferredWidth(160)
  table.getColumnModel.getColumn(1).setCellRenderer(textCellRender)
  table.getColumnModel.getColumn(1).setCellEditor(textCellEditor)
  add(new JScrollPane(table))

  /**
   * Ends an in-progress edit through the cell editor, so typed text reaches setValueAt and the
   * repository; when nothing is being edited it does nothing.
   */
  def stopEditing = {
    if (view.sub_view.ViewListBox.table.isEditing){
      view.sub_view.ViewListBox.table.getCellEditor(table.getEditingRow,table.getEditingColumn).stopCellEditing
    }
  }
}
