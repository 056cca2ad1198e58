package view.drag_drop

import main.Const
import java.awt.datatransfer._
import javax.swing._

/** Обработчик перетаскивания Палитры */
class IconTransferHandler(modelType:Int, name: String) extends TransferHandler{  
  /** Создание Transferable, описание передаваемых данных 
   * (в данном случае тип иконки, по которому создается элемент)
   */
  override protected def createTransferable(c: JComponent) : Transferable = {
    return new Transferable {
      def getTransferData(flavor: DataFlavor) : Object = {
        if(flavor == Const.iconFlavor){
          // The payload is a (modelType, true) tuple; the true flag marks a palette icon, while
          // ListTransferHandler sends false with a list of models.
          return (modelType, true)
        }
        // Any other flavor yields null instead of throwing UnsupportedFlavorException.
        return null 
      }
      def getTransferDataFlavors : Array[DataFlavor] = {    	  
        return Array(Const.iconFlavor)
      }
      def isDataFlavorSupported( flavor:DataFlavor) : Boolean = {
        // Reference equality, so only the Const.iconFlavor instance itself is accepted.
        return (Const.iconFlavor eq flavor)
      }
    }  
  }  
  
  /** Действие при завершении перетаскивания */
  override protected def exportDone(c:JComponent, data:Transferable, action:Int ) ={}
  
  /** MOVE - при перетаскивании объект перемещается
   *  COPY - объект копируется 
   */ 
  override def getSourceActions(c:JComponent) : Int =  TransferHandler.COPY
    
  /** Проверка откуда можно принимать объекты */
  override def canImport(c:JComponent , flavors :Array[DataFlavor]):Boolean = false
  
  /** Обработчик импорта выбранного шаблона в Дерево */
  override def importData(c:JComponent , t:Transferable ):Boolean = return true 
}
