/*
 * Declares the CloudApi interface, which has no members to implement.
 */
package cloud.cysatec.client.api

interface CloudApi
