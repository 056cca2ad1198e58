/*
 * Abstract base requiring every view element to expose an ID-typed id.
 */
package model

import main.Repository.ID

abstract class ViewElement{
	val id:ID
}
