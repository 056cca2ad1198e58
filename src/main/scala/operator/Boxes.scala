package operator

import java.awt.Component
import javax.swing.{Box, JSplitPane}

/** A box laying the components out left to right. */
object HBox {
  def apply(components: Component*): Box = {
    val box = Box.createHorizontalBox
    components.foreach(box.add)
    box
  }
}

/** A box laying the components out top to bottom. */
object VBox {
  def apply(components: Component*): Box = {
    val box = Box.createVerticalBox
    components.foreach(box.add)
    box
  }
}

/** Two panes side by side with a movable divider. */
class Split(left: Component, right: Component)
  extends JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, left, right)
