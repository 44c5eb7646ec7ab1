/*
 * Carries the integer id that writeNodeRef writes; null references are written as 0.
 */
package app.core;

final class NodeRef {
    int id;
}
