-- Sustituto (stand-in) de la base de datos CFDi del host en SQL Server: sus tablas, en el esquema
-- dbo, con las columnas que leen el plug-in y los sustitutos del host.
CREATE SCHEMA IF NOT EXISTS dbo;
SET SCHEMA dbo;
CREATE TABLE IF NOT EXISTS procesados (FOLIO_FAC INT NOT NULL);
CREATE TABLE IF NOT EXISTS Empresas (Id_Empresa INT PRIMARY KEY, rfc VARCHAR(13), razonSocial VARCHAR(250), cp VARCHAR(5),
    corregirTXT BIT DEFAULT 0);
CREATE TABLE IF NOT EXISTS Sucursales (Id_Sucursal INT PRIMARY KEY, Id_Empresa INT, serie VARCHAR(25), cp VARCHAR(5),
    expidiendoSucursal BIT DEFAULT 0, PAC VARCHAR(50) DEFAULT '', txtPendientes VARCHAR(500), txtErrores VARCHAR(500));
CREATE TABLE IF NOT EXISTS Documentos (Id_Documento INT IDENTITY PRIMARY KEY, Id_Empresa INT, UUID VARCHAR(36), serie VARCHAR(25),
    serieL VARCHAR(25), folioL INT, moneda VARCHAR(3), tipoCambios DECIMAL(19,6), total DECIMAL(19,6));
CREATE TABLE IF NOT EXISTS Pagos (Id_Pago INT IDENTITY PRIMARY KEY, Id_Documento INT, fecha DATETIME, monto DECIMAL(19,6));
CREATE TABLE IF NOT EXISTS Cfdi (UUID VARCHAR(36) PRIMARY KEY, CFDi CLOB);
