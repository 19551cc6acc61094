alert('The Users folder could not be renamed to OldUsers.');
