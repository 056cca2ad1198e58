/*
 * Shows a Subject's title as an editable label on the scene and keeps its font, color, alignment
 * and bounds in step with that Subject, setting Main.isDirty on most edits. The constructor copies
 * the Subject's state onto the label, then adds a resize action and an inplace text editor.
 * iconMenu builds the popup menu, and each item calls one of the change methods. Most change
 * methods act on every widget that scene.getSelectedSubjectWidget returns for Some(this), so one
 * menu click can restyle several selected subjects. When a resize finishes, the widget's geometry
 * is written back into subject.bounds.
 */
package view.element

import java.awt.{Dimension, Font, Insets, Point, Rectangle}
import java.awt.event.ActionEvent
import java.util.Collections
import javax.swing.{JColorChooser, JPopupMenu, SwingUtilities}

import org.netbeans.api.visual.action.{ActionFactory, InplaceEditorProvider, ResizeControlPointResolver, ResizeProvider, TextFieldInplaceEditor, WidgetAction}
import org.netbeans.api.visual.border.BorderFactory
import org.netbeans.api.visual.model.ObjectState
import org.netbeans.api.visual.widget.{LabelWidget, Widget}
import view.scene.MainScene
import main.{Const, Main}
import main.Const.TextAlign
import model.Subject
import operator.MenuMaker
import view.element.helper.{AlignMenu, CopyMoveMenu, ProxyResizeBorder}

import scala.collection.JavaConversions._

class SubjectWidget(subject: Subject, scene: MainScene) extends LabelWidget(scene, subject.title) {
    /**
     * Kept in a field because editSubject needs this exact action instance to look up its editor
     * controller.
     */
    val editorAction = ActionFactory.createInplaceEditorAction(new LabelTextFieldEditor)

    setFont(new Font("DialogInput", subject.fontStyle, subject.fontSize))
    setAlign(subject.titleAlign)
    setForeground(subject.color)
    setPreferredLocation(subject.bounds.getLocation)
    setPreferredSize(new Dimension(subject.bounds.getWidth.toInt, subject.bounds.getHeight.toInt))
    // The resize resolver reads this border's insets to find the handle, so its 8 sets the
    // handle's size.
    setBorder(new ProxyResizeBorder(this, 8, isNormalDraw = true))
    getActions.addAction(ActionFactory.createResizeAction(ProxyResizeBorder.resizeStrategy,
        new MyResizeControlPointResolver(), resizeProvider))
    getActions.addAction(editorAction)

    def getSubject: Subject = subject

    private class LabelTextFieldEditor extends TextFieldInplaceEditor {
        /**
         * The editor can open only while this widget is selected, which is why the "edit subject"
         * menu item selects it before calling editSubject.
         */
        def isEnabled (widget: Widget): Boolean = scene.getSelectedObjects.exists(_ == SubjectWidget.this)

        def getText (widget: Widget): String = widget.asInstanceOf[LabelWidget].getLabel

        /**
         * Updates both the visible label and the model title, so the two cannot drift apart after
         * an edit.
         */
        def setText (widget: Widget, text: String) {
            widget.asInstanceOf[LabelWidget].setLabel (text)
            getSubject.title = text
            Main.isDirty = true
        }
    }

    /**
     * A double click makes this the only selected object and stops other actions from seeing the
     * event; any other click count is passed down the chain.
     */
    def mouseClicked (event: WidgetAction.WidgetMouseEvent): WidgetAction.State = {
        if (event.getClickCount == 2) {
            scene.setSelectedObjects(Collections.singleton(this))
            WidgetAction.State.CONSUMED
        } else WidgetAction.State.CHAIN_ONLY
    }

    /**
     * True only when more than one object is selected and each one is a ModelNode, MemoWidget or
     * SubjectWidget.
     */
    def alignable: Boolean = {
        scene.getSelectedObjects.forall(wgt => (wgt.isInstanceOf[ModelNode] || wgt.isInstanceOf[MemoWidget]
            || wgt.isInstanceOf[SubjectWidget]) && scene.getSelectedObjects.size() > 1)
    }

    def isSelected: Boolean = scene.getSelectedObjects.exists(_ == this)

    /**
     * Every menu action returns None because MenuMaker's item type is ActionEvent => None.type. A
     * widget that is not a SubjectWidget gets an empty menu.
     */
    def iconMenu(widget: Widget): JPopupMenu = widget match {
        case widget:SubjectWidget =>
            import MenuMaker._
            val menu = makeMenu(List(
                (() => true, "edit subject", (evt: ActionEvent) => {
                    scene.setSelectedObjects(Set(SubjectWidget.this))
                    editSubject
                    None
                }),
                separator,
                (() => true, "delete subject", (evt: ActionEvent) => Main.frm.removeWidget(evt, Some(SubjectWidget.this))),
                separator,
                (() => true, "color..", (evt: ActionEvent) => { changeColor; None }),
                separator
            ))
            // Produces thirteen sizes: 8, 10, 12 and so on up to 32.
            val sizeItems = (8 to 32 by 2).map(no => (() => true, no.toString, (evt: ActionEvent) => { changeFontSize(no); None })).toList
            menu.add(makeSubMenu("Font size", sizeItems, true))
            val styleItems = List(
                (() => true, "PLAIN", (evt: ActionEvent) => { changeFontStyle(Font.PLAIN); None }),
                (() => true, "BOLD", (evt: ActionEvent) => { changeFontStyle(Font.BOLD); None }),
                (() => true, "ITALIC", (evt: ActionEvent) => { changeFontStyle(Font.ITALIC); None })
            )
            menu.add(makeSubMenu("Font style", styleItems, true))
            menu.addSeparator()
            menu.add(makeSubMenu("Align", AlignMenu.alignMenu(this), true))
            // Each Const.textAligns tuple supplies its menu label as _1, and setAlign uses the
            // rest of the tuple.
            val titleItems : List[(() => Boolean, String, ActionEvent => None.type)] = Const.textAligns.map(txtAlgn =>
                (() => true, txtAlgn._1, (evt: ActionEvent) => { changeAlign(txtAlgn); None })
            )
            menu.add(makeSubMenu("Title", titleItems, true))
            menu.addSeparator()
            val bringItems : List[(() => Boolean, String, ActionEvent => None.type)] = List(
                (() => true, "Front", (evt: ActionEvent) => { bringToFrontSubject; None }),
                (() => true, "Back", (evt: ActionEvent) => { bringToBackSubject; None })
            )
            menu.add(makeSubMenu("Bring", bringItems, true))
            menu.addSeparator()
            // The Copy and Move submenus are enabled only when CopyMoveMenu.existInSelected allows
            // it for this widget.
            menu.add(makeSubMenu("Copy to View", CopyMoveMenu.copyToMenu(scene), CopyMoveMenu.existInSelected(widget, scene)))
            menu.add(makeSubMenu("Move to View", CopyMoveMenu.moveToMenu(scene), CopyMoveMenu.existInSelected(widget, scene)))
            menu
        case _ => MenuMaker.emptyMenu
    }

    def editSubject {
        // Opening the editor is deferred until the current event has been handled, which lets the
        // selection made by the menu item take effect first.
        SwingUtilities.invokeLater(new Runnable() {
            def run {
                val ctrl: InplaceEditorProvider.EditorController = ActionFactory.getInplaceEditorController(editorAction)
                ctrl.openEditor(SubjectWidget.this)
            }
        })
    }

    def bringToBackSubject {
        // Main.isDirty is set even when no widget comes back from the scene.
        scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
            sbjWgt.bringToBack()
        }
        Main.isDirty = true
    }

    def bringToFrontSubject {
        scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
            sbjWgt.bringToFront()
        }
        Main.isDirty = true
    }

    def changeColor {
        // JColorChooser returns null when the dialog is cancelled. Option turns that into None, so
        // nothing is recoloured and the dirty flag stays unchanged.
        Option(JColorChooser.showDialog(null, "Choice of line color", subject.color)) foreach { clr =>
            scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
                sbjWgt.getSubject.color = clr
                sbjWgt.setForeground(clr)
            }
            Main.isDirty = true
        }
    }

    def changeFontStyle(style: Int) {
        scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
            sbjWgt.getSubject.fontStyle = style
            // deriveFont with an Int changes only the style and keeps each widget's current size.
            sbjWgt.setFont(sbjWgt.getFont.deriveFont(style))
        }
        Main.isDirty = true
    }

    def changeFontSize(size: Int) {
        scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
            sbjWgt.getSubject.fontSize = size
            // The Float overload sets the size; deriveFont with an Int would change the style
            // instead. Each widget keeps its own style.
            sbjWgt.setFont(sbjWgt.getFont.deriveFont(size.toFloat))
        }
        Main.isDirty = true
    }

    /**
     * Marking the document dirty is left to setAlign, which runs once for each widget.
     */
    def changeAlign(txtAlgn: TextAlign) {
        scene.getSelectedSubjectWidget(Some(this)) foreach { sbjWgt =>
            sbjWgt.setAlign(txtAlgn)
            sbjWgt.getSubject.titleAlign = txtAlgn
        }
    }

    /**
     * The tuple gives orientation as _2, horizontal alignment as _3 and vertical alignment as _4.
     */
    def setAlign(txtAlgn: TextAlign) {
        setOrientation(txtAlgn._2)
        setAlignment(txtAlgn._3)
        setVerticalAlignment(txtAlgn._4)
        Main.isDirty = true
    }

    /**
     * Lays the widget out again after every object-state change, such as a change in selection or
     * hover.
     */
    override def notifyStateChanged(previousState: ObjectState, state: ObjectState) {
        revalidate
    }

    // Only the bottom-right corner of the border acts as a resize handle.
    private class MyResizeControlPointResolver extends ResizeControlPointResolver {
        /**
         * For example, with bounds (0,0,100,50) and insets of 8, the handle is the rectangle
         * (92,42,8,8). The point (95,45) hits it and returns BOTTOM_RIGHT, while (50,45) returns
         * null, and no resize starts.
         */
        def resolveControlPoint (widget: Widget, point: Point): ResizeProvider.ControlPoint = {
            val bounds: Rectangle = widget.getBounds
            val insets: Insets = widget.getBorder.getInsets
            if (new Rectangle (bounds.x + bounds.width - insets.right, bounds.y + bounds.height - insets.bottom,
                insets.right, insets.bottom).contains (point)) ResizeProvider.ControlPoint.BOTTOM_RIGHT else null
        }
    }

    /**
     * Only the stored location changes here, and the dirty flag is not set.
     */
    def notifyMoved(widget: SubjectWidget, loc: Point) {
        subject.bounds.setLocation(loc)
    }

    /**
     * Because this is a def, each call builds a new provider; the constructor asks for one.
     */
    def resizeProvider = new ResizeProvider {
        def resizingStarted(widget: Widget) {}

        def resizingFinished(widget: Widget) {
            Main.isDirty = true
            // Bounds are taken from getBounds, whose origin is local to the widget, so the next
            // line replaces the location with getLocation to keep the scene position.
            subject.bounds = SubjectWidget.this.getBounds
            subject.bounds.setLocation(SubjectWidget.this.getLocation)
            SubjectWidget.this.revalidate()
        }
    }

}
